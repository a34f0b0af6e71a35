/*
 * Launches Splash and checks that it forwards to Login when logged out and to MainActivity when
 * the saved preference says logged in, with "from" set to "splash" either way.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evteno.android.activities.LoginActivity;
import com.evteno.android.activities.Splash;
import com.evteno.android.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Runs the main looper 500 ms ahead so the splash's delayed start has happened before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("splash", next.getStringExtra("from"));
        return next;
    }

    @Test
    public void opensLoginWhenLoggedOutAndMainWhenLoggedIn() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // Each launch builds a new Splash, so this saved flag alone switches the target to
        // MainActivity.
        AppPreferences.setUserLoggedIn(RuntimeEnvironment.getApplication(), true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
