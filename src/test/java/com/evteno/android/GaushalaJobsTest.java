/*
 * These tests drive the notification list, the gaushala list and detail screens, editing, deleting
 * and bank details against the backend. Gaushalas are registered directly on the server, and then
 * the screens are opened as the signed-in user would open them. The detail helper always goes
 * through the list, narrowing it by a search until one row is left, and then tapping it. So each
 * detail check also shows that the search matches the name. What the detail screen shows depends
 * on the role: the admin, the gaushala's own account and a plain user each see different parts.
 * Bank details are saved once with a camera photo, then updated, and last sent with the server
 * stopped to show the failure message.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evteno.android.activities.AddBankActivity;
import com.evteno.android.activities.GaushalaActivity;
import com.evteno.android.activities.GaushalaDetailActivity;
import com.evteno.android.activities.NotificationActivity;
import com.evteno.android.activities.RegistrationGausalaActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Notifications, the gaushala list, detail, edit, delete and bank details. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaushalaJobsTest extends BackendTestBase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static GaushalaActivity list() {
        GaushalaActivity list = start(GaushalaActivity.class, null);
        // The list may be empty, so the wait ends on either rows or the empty message.
        waitFor(() -> rows(list) > 0 || list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        return list;
    }

    private static GaushalaDetailActivity detail(String search) {
        GaushalaActivity list = list();
        ((EditText) list.findViewById(R.id.serch)).setText(search);
        waitFor(() -> rows(list) == 1);
        row(list.findViewById(R.id.rvhomes), 0).performClick();
        return next(list, GaushalaDetailActivity.class);
    }

    @Test
    public void notificationsListPostsOrTheServersMessage() throws Exception {
        signIn(ADMIN);
        NotificationActivity empty = start(NotificationActivity.class, null);
        waitFor(() -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals("No notifications", text(empty, R.id.nodata));

        // Adding a street cow as user 1, the admin, creates the notification listed next.
        call("addstreetcow", "userId", "1", "description", "Injured cow near the market", "address", "Jaipur");
        NotificationActivity screen = start(NotificationActivity.class, null);
        waitFor(() -> rows(screen) == 1);
        View row = row(screen.findViewById(R.id.rvhomes), 0);
        // The title names the kind of post and the poster, with the poster's mobile in brackets.
        assertEquals("Street cow by Admin (9999999999)", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void listSearchesByNameAndOpensTheTappedGaushala() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777");
        gaushala("Gau Seva Trust", "6666666666");
        signIn(ADMIN);
        assertEquals(2, rows(list()));
        // "seva" finds "Gau Seva Trust", so the search ignores case.
        GaushalaDetailActivity detail = detail("seva");
        assertEquals("Gau Seva Trust", text(detail, R.id.name));
        // The registration number is "REG-" plus the mobile, as the base class's helper registers
        // it.
        assertEquals("Registration No. REG-6666666666", text(detail, R.id.regstration));
    }

    @Test
    public void detailShowsPhotosCallsNavigatesAndShowsActionsByRole() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777", "a.jpg", "b.jpg");
        signIn(ADMIN);
        GaushalaDetailActivity admin = detail("kam");
        // There is one pager page for each gaushala photo registered: a.jpg and b.jpg.
        assertEquals(2, ((ViewPager) admin.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.detailslay).getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.edit).getVisibility());
        assertEquals("123412341234", text(admin, R.id.aadhaarnmbr));

        admin.findViewById(R.id.callbtn).performClick();
        // Without the call permission, the first tap only asks for it, with request code 100.
        assertEquals(100, shadowOf(admin).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        admin.findViewById(R.id.callbtn).performClick();
        Intent call = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:7777777777", call.getDataString());
        admin.findViewById(R.id.naviagte).performClick();
        // Navigation uses the coordinates that the helper registered, 26.9 and 75.8.
        assertTrue(shadowOf(admin).getNextStartedActivity().getDataString().startsWith("geo:26.9,75.8"));

        signIn("7777777777");
        GaushalaDetailActivity owner = detail("kam");
        assertEquals(View.VISIBLE, owner.findViewById(R.id.detailslay).getVisibility());
        // The gaushala's own account sees the details, but not edit, delete or add bank.
        assertEquals(View.GONE, owner.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, owner.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, owner.findViewById(R.id.addbank).getVisibility());

        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        signIn("8888888888");
        // A plain user is not shown the details section at all.
        assertEquals(View.GONE, detail("kam").findViewById(R.id.detailslay).getVisibility());
    }

    @Test
    public void adminEditsAGaushalaWithAndWithoutNewPhotos() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777", "a.jpg");
        signIn(ADMIN);
        GaushalaDetailActivity detail = detail("kam");
        detail.findViewById(R.id.edit).performClick();
        RegistrationGausalaActivity edit = next(detail, RegistrationGausalaActivity.class);
        assertEquals("Kamdhenu Gaushala", ((EditText) edit.findViewById(R.id.username)).getText().toString());
        // The edit form is filled from the saved gaushala, including the PAN photo's file name.
        assertEquals("pan.jpg", text(edit, R.id.panphototv));
        ((EditText) edit.findViewById(R.id.username)).setText("Kamdhenu Dham");
        edit.findViewById(R.id.signup).performClick();
        waitFor(edit::isFinishing);
        // The renamed gaushala is found by its new name, so the edit reached the server.
        assertEquals("Kamdhenu Dham", text(detail("dham"), R.id.name));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opens the detail screen, taps edit, and then takes the edit screen that was started.
        RegistrationGausalaActivity again = next(withEdit(detail("dham")), RegistrationGausalaActivity.class);
        again.findViewById(R.id.gaushala).performClick();
        pick(again, photo("new.jpg"));
        again.findViewById(R.id.signup).performClick();
        waitFor(again::isFinishing);
        JSONObject row = call("allgaushala").getJSONObject("data").getJSONArray("gaushala").getJSONObject(0);
        // Picking a new photo adds it to the existing a.jpg, which makes two photos.
        assertEquals(2, row.getJSONObject("image").getJSONArray("gaushalaimage").length());
        // The PAN image and the location stay as they were, because this edit did not change them.
        assertTrue(row.getString("panimage").endsWith("/files/pan.jpg"));
        assertEquals("26.9", row.getString("latitude"));
    }

    private static Activity withEdit(GaushalaDetailActivity detail) {
        detail.findViewById(R.id.edit).performClick();
        return detail;
    }

    @Test
    public void adminDeletesAGaushalaAfterConfirming() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777");
        signIn(ADMIN);
        GaushalaDetailActivity detail = detail("kam");
        detail.findViewById(R.id.delete).performClick();
        assertEquals("Are you sure to remove Gaushala?", dialogMessage());
        confirmDialog();
        // After the delete is confirmed, the detail screen sets RESULT_OK.
        waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        GaushalaActivity list = list();
        assertEquals("No gaushala found", text(list, R.id.nodata));
    }

    @Test
    public void bankDetailsAreAddedWithACameraPhotoThenUpdatedAndAFailedUploadIsReported() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777");
        signIn(ADMIN);
        // Registers an activity for the capture intent so that it resolves, which lets the screen
        // start the camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // The button reads "Add" while no bank details are saved. It reads "Update" once they
        // exist.
        AddBankActivity bank = openBank("Add");
        fill(bank, "Kamdhenu Trust", "1234567890", "1234567890", "SBIN0001234");
        bank.findViewById(R.id.callbtn).performClick();
        // All fields are valid, so only the missing cheque photo stops the save.
        assertEquals("Add your bank image", dialogMessage());
        capture(bank);
        bank.findViewById(R.id.callbtn).performClick();
        waitFor(bank::isFinishing);

        AddBankActivity saved = openBank("Update");
        assertEquals("SBIN0001234", ((EditText) saved.findViewById(R.id.ifsccode)).getText().toString());
        ((EditText) saved.findViewById(R.id.ifsccode)).setText("HDFC0000001");
        saved.findViewById(R.id.callbtn).performClick();
        waitFor(saved::isFinishing);
        AddBankActivity again = openBank("Update");
        capture(again);
        again.findViewById(R.id.callbtn).performClick();
        waitFor(again::isFinishing);
        // Id 2 is the gaushala, the first account registered after the admin.
        JSONObject data = call("getbankdetails", "gaushalaid", "2").getJSONObject("data");
        assertEquals("HDFC0000001", data.getString("ifsccode"));
        assertTrue(data.getString("checkimage").startsWith("http://127.0.0.1:8085/files/"));

        AddBankActivity offline = openBank("Update");
        capture(offline);
        // With the server stopped, the upload cannot connect and the screen reports it in a
        // dialog.
        backend.stop();
        offline.findViewById(R.id.callbtn).performClick();
        waitFor(() -> dialogMessage().startsWith("Unable to reach the server"));
    }

    /** Opens the bank screen and waits for its saved details to set the button's text. */
    private AddBankActivity openBank(String button) {
        GaushalaDetailActivity detail = detail("kam");
        detail.findViewById(R.id.addbank).performClick();
        AddBankActivity bank = next(detail, AddBankActivity.class);
        // The button's text changes only after the saved details come back from the server.
        waitFor(() -> ((Button) bank.findViewById(R.id.callbtn)).getText().toString().equals(button));
        return bank;
    }

    private void capture(AddBankActivity bank) throws Exception {
        bank.findViewById(R.id.selectbtn).performClick();
        Intent capture = shadowOf(bank).getNextStartedActivity();
        // The camera writes into the file named by EXTRA_OUTPUT, so a photo is copied there. The
        // result then carries no data.
        File target = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(photo("cheque.jpg").toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(bank).receiveResult(capture, Activity.RESULT_OK, null);
    }

    static void fill(AddBankActivity bank, String name, String account, String again, String ifsc) {
        ((EditText) bank.findViewById(R.id.name)).setText(name);
        ((EditText) bank.findViewById(R.id.accountnumber)).setText(account);
        ((EditText) bank.findViewById(R.id.reaccountnumber)).setText(again);
        ((EditText) bank.findViewById(R.id.ifsccode)).setText(ifsc);
    }
}
