package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evteno.android.activities.GauRakshaDalActivity;
import com.evteno.android.activities.UsersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J21 gau raksha dal, J22 users. */
public class PeopleJobsTest extends BackendTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void gauRakshaDalListsMembersOfTheChosenGaushalaAndAdminRemovesOne() throws Exception {
        String first = gaushala("Kamdhenu Gaushala", "7777777777");
        String second = gaushala("Gau Seva Trust", "6666666666");
        call("register", "name", "Mohan", "mobileNumber", "5555555555", "role", "3", "gaushalaid", second, "address", "Ajmer");
        signIn(ADMIN);
        GauRakshaDalActivity dal = start(GauRakshaDalActivity.class, null);
        Spinner gaushalas = dal.findViewById(R.id.type);
        waitFor(() -> gaushalas.getAdapter() != null && dal.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(2, gaushalas.getAdapter().getCount());
        assertEquals("No gau raksha dal member found", ((TextView) dal.findViewById(R.id.nodata)).getText().toString());

        gaushalas.setSelection(1);
        waitFor(() -> rows(dal) == 1);
        RecyclerView list = dal.findViewById(R.id.rvhomes);
        assertEquals("Mohan", text(row(list, 0), R.id.name));
        assertEquals("Registration no. :GRD" + call("login", "mobile", "5555555555").getString("id"), text(row(list, 0), R.id.reg));
        row(list, 0).findViewById(R.id.profile_image).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) popup.findViewById(R.id.img)).getDrawable());
        popup.dismiss();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(list, 0).findViewById(R.id.callbtn).performClick();
        assertEquals("tel:5555555555", shadowOf(dal).getNextStartedActivity().getDataString());

        row(list, 0).findViewById(R.id.delete).performClick();
        assertEquals("Are you sure to remove Mohan from gau raksha dal member", dialogMessage());
        confirmDialog();
        waitFor(() -> dal.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(dal));
        assertEquals(first, call("allgaushala").getJSONObject("data").getJSONArray("gaushala").getJSONObject(0).getString("id"));
    }

    @Test
    public void adminListsSearchesAndRemovesUsers() throws Exception {
        call("register", "name", "Ravi Kumar", "mobileNumber", "8888888888", "role", "1");
        call("register", "name", "Sita Devi", "mobileNumber", "8888888887", "role", "1");
        signIn(ADMIN);
        UsersActivity users = start(UsersActivity.class, null);
        waitFor(() -> rows(users) == 2);
        ((EditText) users.findViewById(R.id.serch)).setText("sita");
        waitFor(() -> rows(users) == 1);
        RecyclerView list = users.findViewById(R.id.rvhomes);
        assertEquals("Sita Devi", text(row(list, 0), R.id.name));
        row(list, 0).findViewById(R.id.delete).performClick();
        confirmDialog();
        waitFor(() -> rows(users) == 1 && text(row(list, 0), R.id.name).equals("Ravi Kumar"));
        assertEquals(404, call("login", "mobile", "8888888887").getInt("status"));
    }
}
