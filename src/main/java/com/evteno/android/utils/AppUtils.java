package com.evteno.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evteno.android.activities.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Endpoint names of the backend, relative to the server address in the string resource
 * server_url, and the small helpers the screens share.
 */
public class AppUtils {

    public static final String LOGIN = "login";
    public static final String VERIFY = "verifyotp";
    public static final String REGISTER = "register";
    public static final String RegisterAsGaushala = "registerasgaushala";
    public static final String POST_UPDATEGAUSHALA = "updategaushala";
    public static final String UPLOAD = "upload";
    public static final String Allgaushala = "allgaushala";
    public static final String DELETE = "delete";
    public static final String CATTLEFEED = "cattlefeed";
    public static final String UPdateCattle = "updatecattlefeed";
    public static final String StreetCowList = "streetcowlist";
    public static final String ADDSTREETCOW = "addstreetcow";
    public static final String Updatestreetcow = "updatestreetcow";
    public static final String EMERGENYFEED = "emergencyfeed";
    public static final String ADDEMERGENCY = "addemergency";
    public static final String UpdateEmergencyFeed = "updateemergencyfeed";
    public static final String GET_RAKSH_DAL = "gaurakshadal";
    public static final String POST_GETALLUSERS = "allusers";
    public static final String NOTIFICATIONS = "notifications";
    public static final String SubmitDonation = "submitdonation";
    public static final String MyDonations = "mydonations";
    public static final String POST_ADDPayment = "addpayment";
    public static final String POST_GETBANKDETAILS = "getbankdetails";
    public static final String POST_ADDBANKDETAILS = "addbankdetails";

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static void hidekeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void Nointernetalert(Activity activity) {
        showalert(activity, "No internet connection. Please check your connection and try again.");
    }

    public static void showalert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean emailValidator(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * Opens a maps app on the given place.
     */
    public static void direction(Activity activity, double latitude, double longitude, String name) {
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
                + "(" + Uri.encode(name) + ")");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * For example 17 Dec 2026.
     */
    public static String getDateMonthtype(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Asks before logging out; "Yes" clears every preference and returns to login.
     */
    public static void logoutdialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.Logout(activity);
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
