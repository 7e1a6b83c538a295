/*
 * Shows the first-access screen; a tap on its enter button opens LoginActivity and closes this
 * screen.
 */
package br.com.renlavio.ceo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;

/** Tela de primeiro acesso, que leva ao login. */
public class FirstTimeUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views take the app style.
        FuturaCeoUtils.setTheme(this);
        setContentView(R.layout.activity_first_time_user);

        findViewById(R.id.FirstTimeUserActivity_btnEntrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstTimeUserActivity.this, LoginActivity.class));
                // finish() drops this screen, so it is not left underneath the login screen.
                finish();
            }
        });
    }
}
