/*
 * Tests signing in through the login form, the splash's automatic sign-in from the cached user,
 * and signing out, against the webservice that CeoTest starts. The form tests cover a good login,
 * which saves the account and shows the login and serial number on MainActivity, and also the
 * empty-field and wrong-password messages. The splash tests cover a cached user with the
 * webservice up and with it down. The last test checks that Sair clears the cache and returns to
 * the saved-account list.
 */
package br.com.renlavio.ceo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.renlavio.ceo.activity.FirstTimeUserActivity;
import br.com.renlavio.ceo.activity.LoginActivity;
import br.com.renlavio.ceo.activity.MainActivity;
import br.com.renlavio.ceo.activity.SplashScreenActivity;
import br.com.renlavio.ceo.controller.ControleAcesso;

public class LoginTest extends CeoTest {

    private LoginActivity activity;

    /**
     * Fills both fields and taps the button, as a user would; any reply from the webservice
     * arrives on a later turn of the looper.
     */
    private void login(String usuario, String senha) {
        ((EditText) activity.findViewById(R.id.LoginActivity_edUsuario)).setText(usuario);
        ((EditText) activity.findViewById(R.id.LoginActivity_edSenha)).setText(senha);
        activity.findViewById(R.id.LoginActivity_btnLogin).performClick();
    }

    @Test
    public void loginFormOpensMainWithLoginAndSerialNumber() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login("ana", "senha1");
        // The answer comes from the background thread, so the test waits for the form to finish.
        // Although "ana" was typed, the saved login is then expected to read "ANA".
        await(activity::isFinishing);

        assertEquals("ANA", FuturaCeoApplication.getInstance().getAccounts().get(0).getLogin());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(activity, MainActivity.class)).setup().get();
        assertEquals("Usuário: ANA", text(main, R.id.MainActivity_tvLogin));
        // The serial number shown is the ci the webservice returned for this account.
        assertEquals("Nº de série: CI-1001", text(main, R.id.MainActivity_tvNroSerie));
    }

    @Test
    public void loginFormErrorsShowToastAndKeepTheForm() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are rejected before any request, so their toasts can be read at once. The
        // wrong password needs await because the 401 message comes back through the background
        // thread.
        login("", "senha1");
        assertEquals("Informe o usuário.", ShadowToast.getTextOfLatestToast());
        login("ana", "");
        assertEquals("Informe a senha.", ShadowToast.getTextOfLatestToast());

        login("ana", "errada");
        await(() -> "Usuário ou senha inválidos.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.LoginActivity_progress).getVisibility());
        // A failed sign-in must hide the progress bar again and must not add a saved account.
        assertTrue(FuturaCeoApplication.getInstance().getAccounts().isEmpty());
    }

    @Test
    public void splashLogsInTheCachedUser() throws Exception {
        loginAndSave("ANA", "SENHA1");
        SplashScreenActivity splash = startSplash(null);
        await(splash::isFinishing);
        nextStarted(splash, MainActivity.class);
    }

    @Test
    public void splashStaysWhenTheCachedLoginFails() throws Exception {
        loginAndSave("ANA", "SENHA1");
        // With the server stopped, the cached sign-in fails to connect; the splash must show a
        // toast and stay, starting nothing.
        webservice.stop();
        SplashScreenActivity splash = startSplash(null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void sairShowsSavedAccountsAndEndsTheAutomaticLogin() throws Exception {
        loginAndSave("ANA", "SENHA1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.MainActivity_btnSair).performClick();
        // Sair clears the cached login at once, before the login screen is built.
        assertFalse(ControleAcesso.getInstance().hasUsuarioEmCache());

        activity = Robolectric.buildActivity(LoginActivity.class, nextStarted(main, LoginActivity.class)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LoginActivity_cvDadosAccounts).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LoginActivity_progress).getVisibility());
        // With no cached user, a new splash opens the first-access screen even though a saved
        // account remains.
        nextStarted(startSplash(null), FirstTimeUserActivity.class);
    }
}
