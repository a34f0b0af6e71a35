package com.evteno.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evteno.android.utils.AppPreferences;
import com.evteno.backend.BackendServer;
import com.razorpay.Checkout;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh backend replacement on the port of the app's server_url, and
 * does the host's part for Picasso's provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected static final String ADMIN = "9999999999";
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer(8085, ADMIN, null);
        backend.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.evteno.android.com.squareup.picasso");
    }

    @After
    public void stopBackend() {
        backend.stop();
        Checkout.setPaysForTest(false);
    }

    /** Runs the main looper until the condition holds, as the app's server calls answer. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls one backend endpoint directly, to set up data the way the app's own calls do. */
    protected JSONObject call(String endpoint, Object... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return backend.call(endpoint, body);
    }

    /** Logs in through the server's OTP and stores the profile as VerifyOtpActivity does. */
    protected void signIn(String mobile) throws Exception {
        String id = call("login", "mobile", mobile).getString("id");
        JSONObject data = call("verifyotp", "userId", id, "otp", backend.pendingOtp(id)).getJSONObject("data");
        AppPreferences.setID(app, id);
        AppPreferences.setName(app, data.getString("name"));
        AppPreferences.setMobile(app, data.getString("mobileNumber"));
        AppPreferences.setRoleID(app, data.getString("role"));
        AppPreferences.setUserLoggedIn(app, true);
    }

    /**
     * The message of the dialog shown last, "" while none has shown; AppUtils.showalert and the
     * confirmations use one.
     */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small JPEG in the app's files, as a gallery pick or a camera capture gives one. */
    protected File photo(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the picker the screen started last with the given file. */
    protected static void pick(Activity activity, File file) {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Lays the list out and hands back its row at the given position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rvhomes)).getAdapter().getItemCount();
    }

    /** Registers a gaushala as RegistrationGausalaActivity does and hands back its id. */
    protected String gaushala(String name, String mobile, String... images) throws Exception {
        call("registerasgaushala", "strregnumber", "REG-" + mobile, "name", name, "mobileNumber", mobile,
                "email", "g@mail.example", "address", "Jaipur", "latitude", "26.9", "longitude", "75.8",
                "pannumber", "ABCDE1234F", "aadhaarnumber", "123412341234", "panimage", "pan.jpg",
                "aadhaarimage", "aadhaar.jpg", "gausghalafiles", new org.json.JSONArray(java.util.Arrays.asList(images)));
        return call("login", "mobile", mobile).getString("id");
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return start(screen, intent);
    }
}
