/*
 * Tests the password-recovery screen, reached from the login form's forgot-password link, against
 * the /resetasenha route of the webservice. A known CPF shows the server's message and empties the
 * field. An empty or malformed value gives a toast with the reply area left hidden. An unknown CPF
 * shows the server's not-registered message, and back closes the screen.
 */
package br.com.renlavio.ceo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.renlavio.ceo.activity.LoginActivity;
import br.com.renlavio.ceo.activity.RecuperarSenhaActivity;

public class RecuperarSenhaTest extends CeoTest {

    private RecuperarSenhaActivity activity;
    private TextView campo;
    private View resposta;

    @Before
    public void openFromTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.LoginActivity_tvEsqueciSenha).performClick();
        // The screen is built from the intent the login screen sent, once that intent has been
        // asserted to target RecuperarSenhaActivity.
        activity = Robolectric.buildActivity(RecuperarSenhaActivity.class, nextStarted(login, RecuperarSenhaActivity.class)).setup().get();
        campo = activity.findViewById(R.id.RecuperarSenhaActivity_edCPF_CNPJ);
        resposta = activity.findViewById(R.id.RecuperarSenhaActivity_tvResponse);
    }

    private void recuperar(String cpfCnpj) {
        campo.setText(cpfCnpj);
        activity.findViewById(R.id.RecuperarSenhaActivity_btnRecuperar).performClick();
    }

    @Test
    public void knownCpfShowsTheServerMessageAndClearsTheField() throws Exception {
        // Eleven digits is the CPF length; the webservice answers with the message for the
        // matching account.
        recuperar("12345678909");
        await(() -> resposta.getVisibility() == View.VISIBLE);
        assertEquals("Enviamos a nova senha para o e-mail ana@exemplo.com.br.", text(activity, R.id.RecuperarSenhaActivity_tvResponse));
        assertEquals("", campo.getText().toString());
    }

    @Test
    public void invalidOrUnknownCpfCnpjIsReported() throws Exception {
        recuperar("");
        await(() -> "Por favor, informe o CPF ou CNPJ.".equals(ShadowToast.getTextOfLatestToast()));
        // "123" is neither 11 nor 14 digits long; the test expects the invalid toast, with the
        // reply area still hidden.
        recuperar("123");
        await(() -> "CPF / CNPJ inválido.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, resposta.getVisibility());

        // A well-formed CPF with no account gets the server's 404 text, shown in the reply area
        // instead of a toast.
        recuperar("98765432100");
        await(() -> resposta.getVisibility() == View.VISIBLE);
        assertEquals("CPF / CNPJ não cadastrado.", text(activity, R.id.RecuperarSenhaActivity_tvResponse));
    }

    @Test
    public void backClosesTheScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
