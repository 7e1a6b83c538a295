/*
 * Shows a splash layout for two seconds, then routes the user: with a cached user and exactly one
 * registered account it logs that user in and opens the main screen on success, otherwise it opens
 * the first-time-user screen. Orientation is fixed before the layout is set, and the routing runs
 * from a runnable posted to the activity's own handler, which onDestroy clears so no screen opens
 * after the splash is gone.
 */
package br.com.renlavio.ceo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ceo.FuturaCeoApplication;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.controller.ControleAcesso;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds handed to postDelayed before the routing runs.
     */
    private static final int SPLASH_DURATION = 2000;

    /**
     * Created while the activity is constructed on the main thread, so the delayed runnable also
     * runs there, where starting activities and touching views is allowed.
     */
    private final Handler handler = new Handler();

    /** Verifica se a rotação automática do aparelho está habilitada. */
    private boolean isAutoRotationEnabled(Context context) {
        // Reads the system auto-rotate setting; if it is absent, the default 0 makes this false.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0) == 1;
    }

    /** Verifica se a activity está na orientação deitada. */
    private boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Example: a tablet held upright with auto-rotate off stays portrait, while with
            // auto-rotate on it is forced to landscape however it is held.
            if (isAutoRotationEnabled(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (isLandscapeOrientation(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        FuturaCeoUtils.setTheme(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_splash_screen);

        init();
    }

    /** Aguarda o tempo do splash e abre a tela seguinte. */
    private void init() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both conditions must hold, so with zero or several accounts the first-time
                // screen opens even when a user is cached.
                if (ControleAcesso.getInstance().hasUsuarioEmCache() && FuturaCeoApplication.getInstance().getAccounts().size() == 1) {
                    startMainActivity();
                } else {
                    startLoginActivity();
                }
            }
        }, SPLASH_DURATION);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends cancels the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Faz login com o usuário em cache e entra na activity main.*/
    private void startMainActivity() {

        // The spinner stays up while login runs; on error it is hidden and the message toasted,
        // leaving the user on the splash with no further routing.
        setProgressVisible(true);

        ControleAcesso controleAcesso = ControleAcesso.getInstance();
        controleAcesso.login(controleAcesso.getUsuarioEmCache(), new ControleAcesso.OnLoginListener() {
            @Override
            public void onSucesso() {
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onError(Exception error) {
                setProgressVisible(false);
                Toast.makeText(SplashScreenActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /** Abre a tela de primeiro acesso. */
    private void startLoginActivity() {
        startActivity(new Intent(this, FirstTimeUserActivity.class));
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();//Esta terminando a activity atual (SplashScreenActivity.class)
    }

    /**Mostra ou não a barra de progresso enquanto carrega a pagina.*/
    private void setProgressVisible(boolean visible) {
        findViewById(R.id.SplashScreenActivity_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
