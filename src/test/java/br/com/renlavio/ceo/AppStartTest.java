/*
 * Checks how the app starts under Robolectric. The launcher intent from the manifest must name
 * SplashScreenActivity. After the splash's two seconds, with nothing cached, the first-access
 * screen and then the login form must open. A second test checks that pressing back and destroying
 * the splash before the delay ends leaves no activity started.
 */
package br.com.renlavio.ceo;

import static br.com.renlavio.ceo.CeoTest.nextStarted;
import static br.com.renlavio.ceo.CeoTest.startSplash;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import br.com.renlavio.ceo.activity.FirstTimeUserActivity;
import br.com.renlavio.ceo.activity.LoginActivity;
import br.com.renlavio.ceo.activity.SplashScreenActivity;

/** Starts the app as Android does from the manifest: the application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensFirstAccessThenLoginForm() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so this confirms
        // FuturaCeoApplication is the one registered there.
        assertTrue(app instanceof FuturaCeoApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        SplashScreenActivity splash = startSplash(launch);
        // The splash must finish itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        // nextStarted asserts the target class and returns the intent, so each screen is built
        // from the intent the previous screen actually sent.
        FirstTimeUserActivity first = Robolectric.buildActivity(FirstTimeUserActivity.class,
                nextStarted(splash, FirstTimeUserActivity.class)).setup().get();
        first.findViewById(R.id.FirstTimeUserActivity_btnEntrar).performClick();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(first, LoginActivity.class)).setup().get();
        // isShown requires each view and all of its parents to be visible, so the whole form must
        // be on screen.
        for (int id : new int[]{R.id.LoginActivity_edUsuario, R.id.LoginActivity_edSenha,
                R.id.LoginActivity_btnLogin, R.id.LoginActivity_tvEsqueciSenha}) {
            assertTrue(login.findViewById(id).isShown());
        }
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Runs the main looper past the splash delay. Any delayed work still pending must not
        // start an activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
