/*
 * These tests drive the cattle feed, street cow and emergency lists against the backend. They use
 * shared helpers to find rows, search, mark a post done and delete it after confirming. A post is
 * added through its form: the helper opens the form from the list, checks the empty-description
 * error, fills it in and optionally picks a photo. Then it hands the form's result back to the
 * list so the list reloads. The cattle feed test starts the server from a prepared data file, so a
 * post and nearby gaushalas exist before the screen opens. The native graphics mode lets the
 * picked JPEG be decoded so its row can show it.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteno.android.activities.AddEmergencyActivity;
import com.evteno.android.activities.AddStreetCowActivity;
import com.evteno.android.activities.CattleFeedActivity;
import com.evteno.android.activities.EmergencyFeedActivity;
import com.evteno.android.activities.StreetCowListActivity;
import com.evteno.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Cattle feed, street cows and the emergency feed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobsTest extends BackendTestBase {

    private static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.rvhomes), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first row's photo, once Picasso's batch of finished loads, due 200 ms on, is in. */
    private static Drawable image(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ((ImageView) row(screen, 0).findViewById(R.id.img)).getDrawable();
    }

    private static void search(Activity screen, String query, int expected) {
        ((EditText) screen.findViewById(R.id.serch)).setText(query);
        waitFor(() -> rows(screen) == expected);
    }

    /** Marks the first row done, and checks the row dims and hides its status action. */
    private static void markDone(Activity screen) {
        row(screen, 0).findViewById(R.id.updatestatus).performClick();
        // The list reloads after the update, so the wait needs both a single row and the new
        // "Done" status.
        waitFor(() -> rows(screen) == 1 && text(row(screen, 0), R.id.status).equals("Done"));
        assertEquals(0.3f, row(screen, 0).findViewById(R.id.toplay).getAlpha(), 0.001);
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.updatestatus).getVisibility());
    }

    private static void deleteFirst(Activity screen, String emptyMessage) {
        row(screen, 0).findViewById(R.id.delete).performClick();
        confirmDialog();
        // Deleting the only row leaves the empty message visible.
        waitFor(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(emptyMessage, ((TextView) screen.findViewById(R.id.nodata)).getText().toString());
    }

    /** Opens the add form from the list, fills it, and hands the form's result back to the list. */
    private <T extends Activity> T add(Activity list, Class<T> form, String description, File photo) {
        list.findViewById(R.id.submit).performClick();
        T add = next(list, form);
        // Submitting first with an empty description checks that the form refuses it before
        // anything is sent.
        add.findViewById(R.id.signup).performClick();
        assertEquals("Enter description", ((EditText) add.findViewById(R.id.description)).getError());
        ((EditText) add.findViewById(R.id.description)).setText(description);
        ((EditText) add.findViewById(R.id.city)).setText("Tonk Road");
        if (photo != null) {
            add.findViewById(R.id.selectbtn).performClick();
            pick(add, photo);
        }
        add.findViewById(R.id.signup).performClick();
        waitFor(add::isFinishing);
        // The list does not see the form's result by itself, so its code and intent are delivered
        // here.
        shadowOf(list).receiveResult(new Intent(list, form), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return add;
    }

    @Test
    public void cattleFeedListsSearchesCallsPosterMarksDoneAndAdminDeletes() throws Exception {
        // The default server is stopped so that a new one can load the prepared file. The file
        // holds users 5 to 7 and one cattle feed post by Ravi, id 5.
        backend.stop();
        File data = new File(app.getFilesDir(), "data.json");
        Files.write(data.toPath(), ("{\"nextId\":10,\"users\":["
                + "{\"id\":\"5\",\"role\":\"1\",\"name\":\"Ravi\",\"mobileNumber\":\"8888888888\"},"
                + "{\"id\":\"6\",\"role\":\"2\",\"name\":\"Gau Seva\",\"mobileNumber\":\"7777777777\",\"latitude\":\"26.9\",\"longitude\":\"75.8\"},"
                + "{\"id\":\"7\",\"role\":\"2\",\"name\":\"Far Gaushala\",\"mobileNumber\":\"6666666666\",\"latitude\":\"19.0\",\"longitude\":\"72.8\"}],"
                + "\"posts\":[{\"kind\":1,\"postid\":\"c1\",\"userId\":\"5\",\"description\":\"Needs fodder\",\"address\":\"Ajmer Road\","
                + "\"latitude\":\"26.91\",\"longitude\":\"75.79\",\"status\":\"Pending\",\"date\":\"2026-12-01 10:00\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Same port as the base class, since that is where the app's server_url points.
        backend = new BackendServer(8085, ADMIN, data);
        backend.start();
        signIn(ADMIN);
        CattleFeedActivity feed = start(CattleFeedActivity.class, null);
        waitFor(() -> rows(feed) == 1);
        assertEquals("Posted By: Ravi", text(row(feed, 0), R.id.name));
        // Gau Seva is suggested. Its coordinates lie next to the post's, while Far Gaushala's are
        // far away.
        assertEquals("Gau Seva", text(row(feed, 0), R.id.suggested));
        // The admin is not the poster, so the row offers no status action.
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.updatestatus).getVisibility());
        search(feed, "fodder", 1);
        // A query that matches no description empties the list. Clearing the query brings the post
        // back.
        search(feed, "calf", 0);
        search(feed, "", 1);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(feed, 0).findViewById(R.id.callbtn).performClick();
        // The call goes to the poster's mobile, taken from user 5.
        assertEquals("tel:8888888888", shadowOf(feed).getNextStartedActivity().getDataString());
        row(feed, 0).findViewById(R.id.direction).performClick();
        // Directions open a geo URI at the post's own coordinates.
        assertTrue(shadowOf(feed).getNextStartedActivity().getDataString().startsWith("geo:26.91,75.79"));
        signIn("8888888888");
        CattleFeedActivity own = start(CattleFeedActivity.class, null);
        waitFor(() -> rows(own) == 1);
        markDone(own);
        row(own, 0).findViewById(R.id.callbtn).performClick();
        // Once the post is done, the call button starts nothing.
        assertEquals(null, shadowOf(own).getNextStartedActivity());
        signIn(ADMIN);
        // Back as admin, the post is deleted from the first feed screen, which is still open.
        deleteFirst(feed, "No posts found");
    }

    @Test
    public void streetCowIsAddedWithAPhotoSearchedMarkedDoneNotifiedAndDeleted() throws Exception {
        // Picking the gallery photo needs read access to storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn(ADMIN);
        StreetCowListActivity list = start(StreetCowListActivity.class, null);
        waitFor(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        add(list, AddStreetCowActivity.class, "Limping cow near the temple", photo("cow.jpg"));
        // The row must exist and its photo must have loaded, so the image is polled together with
        // the row count.
        waitFor(() -> rows(list) == 1 && image(list) != null);
        assertEquals("Limping cow near the temple", text(row(list, 0), R.id.description));
        JSONObject post = call("streetcowlist").getJSONObject("data").getJSONArray("streetcow").getJSONObject(0);
        // The server keeps the uploaded photo under its own /files/ address.
        assertTrue(post.getString("image").startsWith("http://127.0.0.1:8085/files/"));
        search(list, "temple", 1);
        search(list, "market", 0);
        search(list, "", 1);
        markDone(list);
        // Marking the street cow done adds a notification of type "2".
        assertEquals("2", call("notifications").getJSONObject("data").getJSONArray("notification").getJSONObject(0).getString("type"));
        deleteFirst(list, "No posts found");
        add(list, AddStreetCowActivity.class, "Black calf sitting in the middle of the road", null);
        waitFor(() -> rows(list) == 1);
        // A post added without a photo shows no image in its row.
        assertNull(image(list));
    }

    @Test
    public void emergencyIsAddedMarkedDoneNotifiedAndDeleted() throws Exception {
        signIn(ADMIN);
        EmergencyFeedActivity list = start(EmergencyFeedActivity.class, null);
        waitFor(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        add(list, AddEmergencyActivity.class, "Cow hit by a truck", null);
        waitFor(() -> rows(list) == 1);
        // The admin's profile name is "Admin", so a post by the admin says so.
        assertEquals("Posted By: Admin", text(row(list, 0), R.id.name));
        markDone(list);
        // An emergency marked done gives a notification of type "3", unlike the street cow's "2".
        assertEquals("3", call("notifications").getJSONObject("data").getJSONArray("notification").getJSONObject(0).getString("type"));
        deleteFirst(list, "No posts found");
    }
}
