/*
 * Runs MainActivity under Robolectric against the local backend, signing in as different users and
 * checking the drawer header, the home tiles, the language switch, the drawer menu and the back
 * button. The admin test follows one activity through tile clicks, the Hindi/English switch, the
 * share item and the contact-us fragment, then presses back until the activity finishes. The
 * second test compares a plain user with a gaushala owner, both opened with the same push extras.
 * Only the owner gets a screen opened from those extras, and only on the first creation.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.evteno.android.Fragments.ContactUs;
import com.evteno.android.Fragments.HomeFragment;
import com.evteno.android.activities.GaushalaActivity;
import com.evteno.android.activities.GaushalaDetailActivity;
import com.evteno.android.activities.MyDonationsActivity;
import com.evteno.android.activities.NotificationActivity;
import com.evteno.android.activities.StreetCowListActivity;
import com.evteno.android.activities.UsersActivity;
import com.evteno.android.Models.GaushalaBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen. */
public class MainScreenTest extends BackendTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawer's first header view holds the name, role label, version label and the clickable
     * mainlay area that the tests read.
     */
    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /**
     * Calls the activity's drawer listener directly with the item from the drawer's own menu, then
     * runs pending fragment transactions so the caller sees the container's new fragment at once.
     */
    private static void select(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(item));
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void adminMainScreenHeaderTilesLanguageDrawerAndBack() throws Exception {
        // Sign-in comes before start because the header, checked straight after, must already show
        // the admin.
        signIn(ADMIN);
        MainActivity main = start(MainActivity.class, null);
        assertEquals("Admin", text(header(main), R.id.name));
        assertEquals("Admin", text(header(main), R.id.type));
        // The label puts a line break between the word and the version number.
        assertEquals("Version\n1.1.3", text(header(main), R.id.appversion));

        main.findViewById(R.id.gaushalatile).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tile's check
        // sees only the intent its own click started.
        assertEquals(GaushalaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.userstile).performClick();
        assertEquals(UsersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.walletstile).performClick();
        Intent wallets = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDonationsActivity.class.getName(), wallets.getComponent().getClassName());
        // Only the presence of the "admin" extra is checked, not its value.
        assertTrue(wallets.hasExtra("admin"));

        SwitchCompat language = main.findViewById(R.id.switchlanguage);
        // Checking the switch gives the Hindi tile label, and unchecking must bring back the
        // English one, so the switch is tested both ways.
        language.setChecked(true);
        assertEquals("गौशाला", text(main.getWindow().getDecorView(), R.id.gaushalatile));
        language.setChecked(false);
        assertEquals("Gaushala", text(main.getWindow().getDecorView(), R.id.gaushalatile));

        main.findViewById(R.id.notification).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        select(main, R.id.refer);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the start of the shared text is fixed, so the rest of the message can change
        // without breaking this.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Evteno app"));

        select(main, R.id.contactus);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactUs);
        // Exactly one back-stack entry is what lets the next back press return to HomeFragment
        // instead of leaving the activity.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        // Flushes any fragment transaction the back press queued before the container is read.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);

        // With the back stack empty, the first press leaves the activity running and only the
        // second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void headerAndTilesFollowTheRoleAndExtrasOpenAFeedOnce() throws Exception {
        // Role "1" is one of the two roles the backend's register accepts, and the 10-digit mobile
        // passes its check.
        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        signIn("8888888888");
        // The "from"/"type" extras act like a push; for this plain user they must start nothing.
        MainActivity user = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("from", "push").putExtra("type", "2"));
        assertEquals(View.GONE, header(user).findViewById(R.id.type).getVisibility());
        // The users and wallets tiles are hidden for this role, as is the role label in the
        // header.
        assertEquals(View.GONE, user.findViewById(R.id.userstile).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.walletstile).getVisibility());
        assertEquals(null, shadowOf(user).getNextStartedActivity());

        // Creates a gaushala account with this mobile and one photo, and returns its id, which the
        // detail screen must later carry.
        String id = gaushala("Gau Seva", "7777777777", "a.jpg");
        signIn("7777777777");
        // Built with a kept controller rather than start() so that the same activity can be
        // recreated at the end.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", "push").putExtra("type", "2")).setup();
        MainActivity owner = opened.get();
        assertEquals("Gaushala", text(header(owner), R.id.type));
        // Type "2" matches the backend's street cow kind (notifications send the post kind as
        // "type"), so the owner is sent to the street cow list.
        assertEquals(StreetCowListActivity.class.getName(), shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
        View mainlay = header(owner).findViewById(R.id.mainlay);
        // The header's click listener is attached only after setup, so the test polls for it
        // before clicking.
        waitFor(mainlay::hasOnClickListeners);
        mainlay.performClick();
        GaushalaDetailActivity detail = next(owner, GaushalaDetailActivity.class);
        // The detail screen gets the gaushala as a serialized GaushalaBean under "data", and its
        // id must be the one created above.
        assertEquals(id, ((GaushalaBean) detail.getIntent().getSerializableExtra("data")).getId());
        opened.recreate();
        // Recreating keeps the same intent with its push extras, and no new start here shows the
        // feed opens only once.
        assertEquals(null, shadowOf(opened.get()).getNextStartedActivity());
    }
}
