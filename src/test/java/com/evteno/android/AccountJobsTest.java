package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.evteno.android.activities.LoginActivity;
import com.evteno.android.activities.RegistrationActivity;
import com.evteno.android.activities.RegistrationGausalaActivity;
import com.evteno.android.activities.VerifyOtpActivity;
import com.evteno.android.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Log in, verify OTP, registration and log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends BackendTestBase {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(android.app.Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void logInChecksTheNumberThenOpensOtpOrRegistration() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter Mobile number", error(login, R.id.email));
        type(login, R.id.email, "98765");
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter valid mobile number", error(login, R.id.email));

        type(login, R.id.email, "8888888888");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent registration = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("1", registration.getStringExtra("type"));
        assertEquals("8888888888", registration.getStringExtra("mobile"));

        type(login, R.id.email, ADMIN);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        VerifyOtpActivity otp = next(login, VerifyOtpActivity.class);
        assertEquals("1", otp.getIntent().getStringExtra("id"));
        assertEquals("1", AppPreferences.getID(app));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login.findViewById(R.id.login).performClick();
        assertTrue(dialogMessage().startsWith("No internet connection"));
    }

    @Test
    public void verifyOtpRefusesAWrongCodeAndStoresTheProfileOnTheRightOne() throws Exception {
        String id = call("login", "mobile", ADMIN).getString("id");
        VerifyOtpActivity screen = start(VerifyOtpActivity.class, new Intent(app, VerifyOtpActivity.class).putExtra("id", id));
        TextInputLayout layout = screen.findViewById(R.id.ilotptv);
        screen.findViewById(R.id.login).performClick();
        assertEquals("Please enter otp", layout.getError());
        type(screen, R.id.otptv, "12345");
        screen.findViewById(R.id.login).performClick();
        assertEquals("Please enter valid otp", layout.getError());

        String otp = backend.pendingOtp(id);
        type(screen, R.id.otptv, otp.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> dialogMessage().equals("Invalid OTP"));
        assertFalse(AppPreferences.isUserLoggedIn(app));

        type(screen, R.id.otptv, otp);
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, MainActivity.class);
        assertTrue(AppPreferences.isUserLoggedIn(app));
        assertEquals("0", AppPreferences.getRoleID(app));
        assertEquals("Admin", AppPreferences.getName(app));
        assertEquals(ADMIN, AppPreferences.getMobile(app));
    }

    @Test
    public void registersAUserAfterLocationPermissionAndAGauRakshaMemberOfAGaushala() throws Exception {
        call("registerasgaushala", "strregnumber", "R1", "name", "Gau Seva", "mobileNumber", "7777777777");
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.newuser).performClick();
        assertEquals(100, shadowOf(login).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        login.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RegistrationActivity user = next(login, RegistrationActivity.class);
        assertEquals("1", user.getIntent().getStringExtra("type"));
        fillAndSubmit(user, "Ravi", "8888888888");
        assertEquals(200, call("login", "mobile", "8888888888").getInt("status"));

        login.findViewById(R.id.registerasraksha).performClick();
        RegistrationActivity member = next(login, RegistrationActivity.class);
        assertEquals("3", member.getIntent().getStringExtra("type"));
        Spinner gaushalas = member.findViewById(R.id.type);
        waitFor(() -> gaushalas.getAdapter() != null);
        fillAndSubmit(member, "Mohan", "6666666666");
        JSONArray dal = call("gaurakshadal", "gaushalaid", "2").getJSONObject("data").getJSONArray("rakshadal");
        assertEquals("Mohan", dal.getJSONObject(0).getString("name"));
    }

    private void fillAndSubmit(RegistrationActivity screen, String name, String mobile) {
        type(screen, R.id.username, name);
        type(screen, R.id.mobile, mobile);
        type(screen, R.id.email, name.toLowerCase() + "@mail.example");
        type(screen, R.id.city, "Jaipur");
        screen.findViewById(R.id.signup).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void registersAGaushalaWithUploadedPhotosThatCanThenLogIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RegistrationGausalaActivity screen = start(RegistrationGausalaActivity.class, null);
        screen.findViewById(R.id.signup).performClick();
        assertEquals("Enter your gaushala registration number", error(screen, R.id.regnumber));
        type(screen, R.id.regnumber, "REG-42");
        type(screen, R.id.username, "Kamdhenu Gaushala");
        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        type(screen, R.id.mobile, "8888888888");
        type(screen, R.id.email, "kamdhenu@mail.example");
        type(screen, R.id.city, "Jaipur");
        type(screen, R.id.pantv, "ABCDE1234F");
        type(screen, R.id.aadhaar, "123412341234");
        screen.findViewById(R.id.panphotobtn).performClick();
        pick(screen, photo("pan.jpg"));
        screen.findViewById(R.id.aadhaarbtn).performClick();
        pick(screen, photo("aadhaar.jpg"));
        for (String name : new String[]{"front.jpg", "shed.png"}) {
            screen.findViewById(R.id.gaushala).performClick();
            pick(screen, photo(name));
        }
        screen.findViewById(R.id.signup).performClick();
        waitFor(() -> dialogMessage().equals("Mobile number already registered"));
        type(screen, R.id.mobile, "7777777777");
        screen.findViewById(R.id.signup).performClick();
        waitFor(screen::isFinishing);

        JSONObject gaushala = call("allgaushala").getJSONObject("data").getJSONArray("gaushala").getJSONObject(0);
        assertEquals("REG-42", gaushala.getString("regnumber"));
        assertEquals(2, gaushala.getJSONObject("image").getJSONArray("gaushalaimage").length());
        assertTrue(gaushala.getString("panimage").startsWith("http://127.0.0.1:8085/files/"));
        signIn("7777777777");
        assertEquals("2", AppPreferences.getRoleID(app));
    }

    @Test
    public void logOutAsksThenClearsPreferencesAndOpensLogin() throws Exception {
        signIn(ADMIN);
        MainActivity main = start(MainActivity.class, null);
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.logout));
        assertTrue(AppPreferences.isUserLoggedIn(app));
        confirmDialog();
        assertFalse(AppPreferences.isUserLoggedIn(app));
        assertEquals("-1", AppPreferences.getRoleID(app));
        assertNotNull(next(main, LoginActivity.class));
    }
}
