/*
 * Tests the gau raksha dal member list and the admin user list against the local backend. The
 * first test adds two gaushalas and one member of the second, then as admin follows the spinner
 * from the empty first gaushala to the member's row: its registration number, photo popup, call
 * button and confirmed removal. The second test stops the backend, writes a data file by hand and
 * starts a new server on it. It then changes the spinner twice quickly to check that only the last
 * choice's members and photos are shown. The third test filters the user list by search text and
 * removes users until none are left.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evteno.android.activities.GauRakshaDalActivity;
import com.evteno.android.activities.UsersActivity;
import com.evteno.backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Gau raksha dal members and users. */
public class PeopleJobsTest extends BackendTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void gauRakshaDalListsMembersOfTheChosenGaushalaAndAdminRemovesOne() throws Exception {
        // Creation order fixes the spinner order: the backend lists role-"2" users in the order
        // they were added, so index 1 is the second gaushala.
        String first = gaushala("Kamdhenu Gaushala", "7777777777");
        String second = gaushala("Gau Seva Trust", "6666666666");
        // A role-"3" registration needs the id of a role-"2" user, and the backend then gives the
        // member the registration id "GRD" plus its new user id.
        call("register", "name", "Mohan", "mobileNumber", "5555555555", "role", "3", "gaushalaid", second, "address", "Ajmer");
        signIn(ADMIN);
        GauRakshaDalActivity dal = start(GauRakshaDalActivity.class, null);
        Spinner gaushalas = dal.findViewById(R.id.type);
        // Loading is asynchronous, so the test waits for both the spinner's adapter and the empty
        // message. Index 0, the first gaushala, has no members, and the backend's 404 message is
        // shown as it is.
        waitFor(() -> gaushalas.getAdapter() != null && dal.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // Two entries: only gaushala accounts are listed, not the admin or the member.
        assertEquals(2, gaushalas.getAdapter().getCount());
        assertEquals("No gau raksha dal member found", ((TextView) dal.findViewById(R.id.nodata)).getText().toString());

        gaushalas.setSelection(1);
        waitFor(() -> rows(dal) == 1);
        RecyclerView list = dal.findViewById(R.id.rvhomes);
        assertEquals("Mohan", text(row(list, 0), R.id.name));
        // login answers with the user's id (and makes a new pending OTP for that user); with id 4,
        // for example, the row reads "Registration no. :GRD4".
        assertEquals("Registration no. :GRD" + call("login", "mobile", "5555555555").getString("id"), text(row(list, 0), R.id.reg));
        row(list, 0).findViewById(R.id.profile_image).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) popup.findViewById(R.id.img)).getDrawable());
        popup.dismiss();
        // CALL_PHONE is granted before the click, and the started intent's data must be the tel:
        // URI of the member's mobile.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(list, 0).findViewById(R.id.callbtn).performClick();
        assertEquals("tel:5555555555", shadowOf(dal).getNextStartedActivity().getDataString());

        row(list, 0).findViewById(R.id.delete).performClick();
        // The confirmation names the member; removing a user is allowed by the backend only when
        // an admin asks, which is why this test signs in as admin.
        assertEquals("Are you sure to remove Mohan from gau raksha dal member", dialogMessage());
        confirmDialog();
        waitFor(() -> dal.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(dal));
        // The first gaushala is still listed first after the removal, so deleting the member
        // removed only that user.
        assertEquals(first, call("allgaushala").getJSONObject("data").getJSONArray("gaushala").getJSONObject(0).getString("id"));
    }

    /** The first row's photo, once Picasso's batch of finished loads, due 200 ms on, is in. */
    private static ImageView photoOfFirst(RecyclerView list) {
        // This is called inside waitFor conditions, so each poll moves the main looper's clock on
        // by another 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return row(list, 0).findViewById(R.id.profile_image);
    }

    @Test
    public void onlyTheLastChosenGaushalasMembersShowEachWithItsOwnPhoto() throws Exception {
        // The server reads its data file only in start(), so it is stopped before the file is
        // replaced and a new server is started on it.
        backend.stop();
        File data = new File(app.getFilesDir(), "data.json");
        // nextId 10 keeps new ids clear of the seeded 6 to 9, and with no admin in the file,
        // start() adds one, which takes id 10. Sita belongs to gaushala 6 and has a photo, while
        // Gita belongs to gaushala 7 and has none.
        Files.write(data.toPath(), ("{\"nextId\":10,\"users\":["
                + "{\"id\":\"6\",\"role\":\"2\",\"name\":\"Gau Seva\",\"mobileNumber\":\"7777777777\"},"
                + "{\"id\":\"7\",\"role\":\"2\",\"name\":\"Kamdhenu\",\"mobileNumber\":\"6666666666\"},"
                + "{\"id\":\"8\",\"role\":\"3\",\"name\":\"Sita\",\"mobileNumber\":\"5555555555\",\"gaushalaid\":\"6\",\"profilepic\":\"sita.jpg\"},"
                + "{\"id\":\"9\",\"role\":\"3\",\"name\":\"Gita\",\"mobileNumber\":\"5555555554\",\"gaushalaid\":\"7\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // With a data file, the server keeps uploads in an "uploads" folder next to it, so the
        // copied photo is served at /files/sita.jpg.
        new File(app.getFilesDir(), "uploads").mkdirs();
        Files.copy(photo("sita.jpg").toPath(), new File(app.getFilesDir(), "uploads/sita.jpg").toPath());
        backend = new BackendServer(8085, ADMIN, data);
        backend.start();
        signIn(ADMIN);
        GauRakshaDalActivity dal = start(GauRakshaDalActivity.class, null);
        RecyclerView list = dal.findViewById(R.id.rvhomes);
        // The spinner starts at gaushala 6, so Sita is listed; the wait also holds until her photo
        // has replaced the R.drawable.profile placeholder.
        waitFor(() -> rows(dal) == 1 && shadowOf(photoOfFirst(list).getDrawable()).getCreatedFromResId() != R.drawable.profile);
        assertEquals("Sita", text(row(list, 0), R.id.name));

        Spinner gaushalas = dal.findViewById(R.id.type);
        // Calling the listener twice with no wait in between starts two overlapping loads, one for
        // index 0 and one for index 1.
        gaushalas.getOnItemSelectedListener().onItemSelected(gaushalas, null, 0, 0);
        gaushalas.getOnItemSelectedListener().onItemSelected(gaushalas, null, 1, 1);
        waitFor(() -> rows(dal) > 0 && text(row(list, rows(dal) - 1), R.id.name).equals("Gita"));
        // Waiting for Gita to be the last row and then asserting a single row shows that a late
        // answer for Sita was not appended.
        assertEquals(1, rows(dal));
        // Gita has no profilepic, so the backend sends an empty URL and her row must show the
        // placeholder, not Sita's photo from the reused row view.
        assertEquals(R.drawable.profile, shadowOf(photoOfFirst(list).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adminListsSearchesAndRemovesUsers() throws Exception {
        // Both are role "1", and the admin's user list holds only roles 1 and 3, so the admin's
        // own account is not counted in the two rows.
        call("register", "name", "Ravi Kumar", "mobileNumber", "8888888888", "role", "1");
        call("register", "name", "Sita Devi", "mobileNumber", "8888888887", "role", "1");
        signIn(ADMIN);
        UsersActivity users = start(UsersActivity.class, null);
        waitFor(() -> rows(users) == 2);
        ((EditText) users.findViewById(R.id.serch)).setText("sita");
        // Lower-case "sita" must still match "Sita Devi", so the search ignores case.
        waitFor(() -> rows(users) == 1);
        RecyclerView list = users.findViewById(R.id.rvhomes);
        assertEquals("Sita Devi", text(row(list, 0), R.id.name));
        row(list, 0).findViewById(R.id.delete).performClick();
        confirmDialog();
        ((EditText) users.findViewById(R.id.serch)).setText("");
        waitFor(() -> rows(users) == 1 && text(row(list, 0), R.id.name).equals("Ravi Kumar"));
        // A 404 from login shows the user was removed on the backend and not only hidden from the
        // list.
        assertEquals(404, call("login", "mobile", "8888888887").getInt("status"));

        row(list, 0).findViewById(R.id.delete).performClick();
        confirmDialog();
        // With no users left, the backend answers 404 "No users found", and the screen shows its
        // empty view.
        waitFor(() -> users.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(users));
    }
}
