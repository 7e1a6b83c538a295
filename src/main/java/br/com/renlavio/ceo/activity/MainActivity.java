/*
 * Shows the signed-in user's login and serial number and offers a sign-out button. The login comes
 * from the cached user kept in the preferences, and the serial number from the value
 * FuturaCeoApplication holds.
 */
package br.com.renlavio.ceo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ceo.FuturaCeoApplication;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.controller.ControleAcesso;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;

/** Tela principal, depois do login. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuturaCeoUtils.setTheme(this);
        setContentView(R.layout.activity_main);

        ((TextView) findViewById(R.id.MainActivity_tvLogin)).setText("Usuário: " + ControleAcesso.getInstance().getUsuarioEmCache().getLogin());
        ((TextView) findViewById(R.id.MainActivity_tvNroSerie)).setText("Nº de série: " + FuturaCeoApplication.getInstance().getNroSerie());

        findViewById(R.id.MainActivity_btnSair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the cached login first, so a later start of the app finds no
                // cached user and does not sign in by itself.
                ControleAcesso.getInstance().logout();
                // The login screen gets the "loggout_command" extra set to true; LoginTest checks
                // that it then shows the saved-account list with the progress bar hidden.
                startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("loggout_command", true));
                finish();
            }
        });
    }
}
