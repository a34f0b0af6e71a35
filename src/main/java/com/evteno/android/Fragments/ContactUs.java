/*
 * Shows the static Contact Us page; the fragment inflates its layout without attaching it, and the
 * fragment manager places it in the container.
 */
package com.evteno.android.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evteno.android.R;

/**
 * The Contact Us page of the drawer.
 */
public class ContactUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }
}
