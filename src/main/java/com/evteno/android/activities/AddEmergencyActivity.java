package com.evteno.android.activities;

import com.evteno.android.utils.AppUtils;

/**
 * Posts an emergency through the street cow form.
 */
public class AddEmergencyActivity extends AddStreetCowActivity {

    @Override
    protected String getScreenTitle() {
        return "Add Emergency";
    }

    @Override
    protected String getEndpoint() {
        return AppUtils.ADDEMERGENCY;
    }
}
