/*
 * Tests the saved-account list of the login screen, with ANA and then BRUNO saved before each test
 * and a final row for using another account. It checks the rows and their order and that tapping a
 * row signs in and opens MainActivity. It checks that the delete button asks first, and only "Sim"
 * removes the account from memory and preferences. It also checks that the other-account row swaps
 * the list for the form, that back undoes this, and that a single saved account signs in without a
 * tap.
 */
package br.com.renlavio.ceo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import br.com.renlavio.ceo.activity.FirstTimeUserActivity;
import br.com.renlavio.ceo.activity.LoginActivity;
import br.com.renlavio.ceo.activity.MainActivity;
import br.com.renlavio.ceo.controller.ControleAcesso;
import br.com.renlavio.ceo.geral.LoginSaved;

public class ContasSalvasTest extends CeoTest {

    private LoginActivity activity;

    @Before
    public void twoSavedAccounts() throws Exception {
        // CeoTest's @Before runs first, so the webservice is up. addLogin fills both the
        // application's list and the preferences, so the LoginActivity built next sees both
        // accounts.
        LoginSaved.addLogin("ANA", "SENHA1", "CI-1001");
        LoginSaved.addLogin("BRUNO", "SENHA2", "CI-1002");
    }

    private View row(int position) {
        // Idling lets the RecyclerView lay out its rows; findViewByPosition returns null for a row
        // that has not been laid out.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.LoginActivity_rvAccounts);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String login(int position) {
        return ((TextView) row(position).findViewById(R.id.Accounts_Login)).getText().toString();
    }

    @Test
    public void listShowsTheAccountsAndATapLogsIn() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ANA", login(0));
        assertEquals("BRUNO", login(1));
        // The extra row follows the saved accounts, so with two accounts it is at position 2.
        assertEquals("Usar outra conta", login(2));
        // That row has no delete button, and its icon is identified by the resource id the
        // drawable was created from.
        assertEquals(View.GONE, row(2).findViewById(R.id.Accounts_Deletar).getVisibility());
        assertEquals(R.drawable.ic_account_add,
                shadowOf(((ImageView) row(2).findViewById(R.id.Accounts_Image)).getDrawable()).getCreatedFromResId());

        // Tapping BRUNO signs in through the webservice in the background, so the test waits for
        // the screen to finish before checking the next intent and the cached login.
        row(1).performClick();
        await(activity::isFinishing);
        nextStarted(activity, MainActivity.class);
        assertEquals("BRUNO", ControleAcesso.getInstance().getUsuarioEmCache().getLogin());
    }

    @Test
    public void esquecerAsksFirstThenSimForgetsTheAccount() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping "Não", the negative button, must leave the rows and the account count unchanged.
        row(0).findViewById(R.id.Accounts_Deletar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("ANA", login(0));
        // This reads the in-memory list that LoginSaved edits in place.
        assertEquals(2, FuturaCeoApplication.getInstance().getAccounts().size());

        // After "Sim", BRUNO moves up to row 0 and the extra row to row 1. Calling load rereads
        // the preferences, proving the removal was stored and not only shown.
        row(0).findViewById(R.id.Accounts_Deletar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("BRUNO", login(0));
        assertEquals("Usar outra conta", login(1));
        assertEquals(1, LoginSaved.load().size());
        assertEquals("BRUNO", LoginSaved.load().get(0).getLogin());
    }

    @Test
    public void usarOutraContaShowsTheFormAndBackReturns() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        row(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LoginActivity_cvDados).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LoginActivity_cvDadosAccounts).getVisibility());

        // The first back returns from the form to the list; the second leaves the screen and opens
        // the first-access screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.LoginActivity_cvDados).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LoginActivity_cvDadosAccounts).getVisibility());

        activity.onBackPressed();
        nextStarted(activity, FirstTimeUserActivity.class);
    }

    @Test
    public void oneSavedAccountLogsInStraightAway() throws Exception {
        // With only ANA left, building the screen is enough to sign in and open MainActivity, with
        // no row tapped.
        LoginSaved.deleteLogin("BRUNO", "SENHA2");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(activity::isFinishing);
        nextStarted(activity, MainActivity.class);
    }
}
