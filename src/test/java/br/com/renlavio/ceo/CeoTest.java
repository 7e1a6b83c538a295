/*
 * Base class for the tests that reach the webservice. Before each test it starts WebserviceStub on
 * a free local port and stores its address under "webservice_url", which
 * FuturaCeoUtils.getWebserviceUrl reads; after each test it stops the server. Its helpers let
 * tests wait for background results, prepare a cached and saved user, start the splash, check the
 * next started intent and read a TextView.
 */
package br.com.renlavio.ceo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import br.com.renlavio.ceo.activity.SplashScreenActivity;

import br.com.renlavio.ceo.controller.ControleAcesso;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.geral.LoginSaved;
import webservice.WebserviceStub;

/** Starts the webservice stand-in and points the app's webservice setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CeoTest {

    protected WebserviceStub webservice;

    @Before
    public void startWebservice() throws Exception {
        webservice = new WebserviceStub();
        // commit returns only after the write, so the address is set before any activity in the
        // test reads it.
        FuturaCeoUtils.getSharedPreferences().edit().putString("webservice_url", webservice.getUrl()).commit();
    }

    @After
    public void stopWebservice() {
        webservice.stop();
    }

    /** Runs the main looper until what the background threads post makes the condition true. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds is the limit before the test fails with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Callbacks from FuturaCeoAsyncTask are posted to the main looper, which Robolectric
            // runs only when idled, so it is idled before each check.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The background thread runs for real, so the short sleep gives it time to progress
            // between checks.
            Thread.sleep(10);
        }
    }

    /** Logs in and saves the account, as the login screen does on success. */
    protected static void loginAndSave(String login, String senha) throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda passed to
        // await can read.
        boolean[] done = new boolean[1];
        ControleAcesso.getInstance().login(login, senha, new ControleAcesso.OnLoginListener() {
            @Override
            public void onSucesso() {
                done[0] = true;
            }

            @Override
            public void onError(Exception error) {
                // A failed login fails the test, with the webservice error as the cause.
                throw new AssertionError(error);
            }
        });
        await(() -> done[0]);
        // The ci is the one login stored in onPostExecute, so it is the server's value for this
        // account.
        LoginSaved.addLogin(login, senha, FuturaCeoUtils.getSharedPreferences().getString("usuario_ci", ""));
    }

    /** Starts the app at the splash and lets its two seconds pass. */
    static SplashScreenActivity startSplash(Intent launch) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Advances the main looper's clock by two seconds so any work the splash delayed gets to
        // run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    static Intent nextStarted(Activity from, Class<?> expected) {
        // Robolectric removes the intent it returns, so each call sees the next started activity.
        // If nothing was started, the null intent fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
