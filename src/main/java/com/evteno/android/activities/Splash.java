/*
 * Shows a full-screen launch layout and, 500 ms after each resume, opens either the login screen
 * or the main screen depending on the stored login flag, then finishes. Pausing removes the
 * pending jump and resuming schedules a fresh one, so leaving during the delay does not start the
 * next screen.
 */
package com.evteno.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.evteno.android.MainActivity;
import com.evteno.android.R;
import com.evteno.android.utils.AppPreferences;

import io.fabric.sdk.android.Fabric;

public class Splash extends AppCompatActivity {

    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // requestWindowFeature has to be called before setContentView, which is why the window
        // setup comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // runnable is null until the first onResume, so there is nothing to cancel before then.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSplashScreen();
    }

    private void showSplashScreen() {
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent main;
                // With no logged-in user the launch goes to LoginActivity; otherwise it goes
                // straight to MainActivity.
                if (!AppPreferences.isUserLoggedIn(getApplicationContext())) {
                    main = new Intent(getApplicationContext(), LoginActivity.class);
                } else {
                    main = new Intent(getApplicationContext(), MainActivity.class);
                }
                // Both targets receive the extra "from" set to "splash".
                main.putExtra("from", "splash");
                startActivity(main);
                // Finishing removes the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        };
        handler.postDelayed(runnable, 500L);
    }
}
