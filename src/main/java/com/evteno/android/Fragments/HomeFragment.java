/*
 * Shows the home dashboard of tiles, each opening one screen, and labels them in English or Hindi.
 * onCreateView inflates the layout and wires every tile to onClick. It then hides the Users and
 * Wallets tiles unless the saved role ID is "0", and applies the stored language flag.
 * onLanguageChange can be called before or after the view exists: it stores the flag every time
 * and relabels only when a view is present. onClick maps the tapped tile to an activity and starts
 * it.
 */
package com.evteno.android.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evteno.android.R;
import com.evteno.android.activities.CattleFeedActivity;
import com.evteno.android.activities.EmergencyFeedActivity;
import com.evteno.android.activities.GauRakshaDalActivity;
import com.evteno.android.activities.GaushalaActivity;
import com.evteno.android.activities.MyDonationsActivity;
import com.evteno.android.activities.StreetCowListActivity;
import com.evteno.android.activities.UsersActivity;
import com.evteno.android.utils.AppPreferences;

/**
 * The dashboard: one tile a screen. Users and the wallets view of donations are for admin only.
 * The labels switch between English and Hindi.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * TILES, ENGLISH and HINDI are parallel arrays, so index i of each belongs to the same tile.
     * Adding a tile means adding to all three at the same place, and every tile must be a
     * TextView.
     */
    private static final int[] TILES = {R.id.gaushalatile, R.id.cattlefeedtile, R.id.streetcowtile,
            R.id.emergencytile, R.id.gaurakshatile, R.id.donationstile, R.id.userstile, R.id.walletstile};
    private static final String[] ENGLISH = {"Gaushala", "Cattle Feed", "Street Cow", "Emergency",
            "Gau Raksha Dal", "My Donations", "Users", "Wallets"};
    private static final String[] HINDI = {"गौशाला", "पशु आहार", "आवारा गाय", "आपातकाल",
            "गौ रक्षा दल", "मेरे दान", "उपयोगकर्ता", "वॉलेट"};

    private View root;
    private boolean hindi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_home, container, false);
        boolean admin = AppPreferences.getRoleID(getActivity()).equalsIgnoreCase("0");
        for (int id : TILES) {
            root.findViewById(id).setOnClickListener(this);
        }
        // Hidden tiles keep their listener, but GONE views take no taps.
        root.findViewById(R.id.userstile).setVisibility(admin ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.walletstile).setVisibility(admin ? View.VISIBLE : View.GONE);
        onLanguageChange(hindi);
        return root;
    }

    public void onLanguageChange(boolean hindi) {
        this.hindi = hindi;
        if (root == null) {
            return;
        }
        for (int i = 0; i < TILES.length; i++) {
            ((TextView) root.findViewById(TILES[i])).setText(hindi ? HINDI[i] : ENGLISH[i]);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Class<?> screen;
        Intent intent = new Intent();
        if (id == R.id.gaushalatile) {
            screen = GaushalaActivity.class;
        } else if (id == R.id.cattlefeedtile) {
            screen = CattleFeedActivity.class;
        } else if (id == R.id.streetcowtile) {
            screen = StreetCowListActivity.class;
        } else if (id == R.id.emergencytile) {
            screen = EmergencyFeedActivity.class;
        } else if (id == R.id.userstile) {
            screen = UsersActivity.class;
        } else if (id == R.id.donationstile) {
            screen = MyDonationsActivity.class;
            // The tile's current label, English or Hindi, becomes the next screen's title; Wallets
            // opens the same screen with an admin flag added.
            intent.putExtra("title", ((TextView) view).getText().toString());
        } else if (id == R.id.walletstile) {
            screen = MyDonationsActivity.class;
            intent.putExtra("title", ((TextView) view).getText().toString());
            intent.putExtra("admin", true);
        } else {
            // Any id not matched above lands here, which among the wired tiles is only the Gau
            // Raksha Dal tile.
            screen = GauRakshaDalActivity.class;
        }
        intent.setClass(getActivity(), screen);
        startActivity(intent);
    }
}
