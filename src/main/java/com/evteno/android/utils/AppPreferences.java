/*
 * Stores and reads per-user app values as key/value pairs in the app's default SharedPreferences:
 * login and onboarding flags, IDs, profile fields, location, language and wallet. Every method
 * fetches the default preferences from the given context. It then either reads one key with a
 * fixed fallback, or writes one key through a new editor and commits it. The two static fields are
 * reassigned at the start of each method, so no call relies on an earlier call having set them.
 * Logout wipes every key in that file, so each getter then returns its fallback.
 */
package com.evteno.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppPreferences {

    /**
     * Shared by all methods and holding only the last instance fetched. Every method assigns it
     * before reading it, so a value left by an earlier call is never used.
     */
    private static SharedPreferences mPrefs;

    /**
     * Each setter replaces this with a fresh editor from edit() before putting its value, so edits
     * from different setters are not batched together.
     */
    private static SharedPreferences.Editor mPrefsEditor;


    /**
     * Removes every key in the default preferences file, not just "Login". After it, isFirsttime
     * returns true again, getRoleID returns "-1" and every other getter returns its empty, zero or
     * false fallback.
     */
    public static void Logout(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // clear() and commit() are chained on the same editor. commit() writes to storage on the
        // calling thread before returning.
        mPrefsEditor.clear().commit();
    }

    public static String getID(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "regid"; returns "" when it has never been set or after Logout.
        String value = mPrefs.getString("regid", "");
        // Writes the stored value to the debug log under an empty tag on every call.
        Log.d("", "user id " + value);
        return value;
    }

    public static void setID(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("regid", value);
        // commit() is synchronous, so a following getID on any thread sees the new value.
        mPrefsEditor.commit();
    }

    /**
     * The caller chooses the key. The value is read as an int and defaults to 0, so an unset key
     * and a stored 0 look the same.
     */
    public static int getAppVer(Context context, String key) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getInt(key, 0);
    }

    /**
     * Pairs with getAppVer only when both are called with the same key string.
     */
    public static void setAppVer(Context context, String key, int value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt(key, value);
        mPrefsEditor.commit();
    }


    public static String getImage(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "image", separate from the "userimage" key used by getUserImage and setUserImage.
        return mPrefs.getString("image", "");
    }

    public static void setImage(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("image", value);
        mPrefsEditor.commit();
    }

    public static String getUserImage(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is read twice, once for this debug log line and once for the return
        // value.
        Log.d("", "userimage "+mPrefs.getString("userimage", ""));
        return mPrefs.getString("userimage", "");
    }

    public static void setUserImage(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("userimage", value);
        mPrefsEditor.commit();
    }
    public static String getrefercode(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d("", "refercode "+mPrefs.getString("refercode", ""));
        // Key "refercode"; "" when unset.
        return mPrefs.getString("refercode", "");
    }

    public static void setrefercode(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("refercode", value);
        mPrefsEditor.commit();
    }

    public static String getRoleID(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing role reads as "-1", while the other string getters here fall back to "".
        return mPrefs.getString("RoleID", "-1");
    }

    public static void setRoleID(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("RoleID", value);
        mPrefsEditor.commit();
    }

    public static String getSBranchID(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "SBranchID"; "" when unset.
        return mPrefs.getString("SBranchID", "");
    }

    public static void setSBranchID(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("SBranchID", value);
        mPrefsEditor.commit();
    }

    public static String getLongitude(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Longitude is kept as a string under "longitude", while latitude uses the key "Latitude"
        // with a capital L.
        return mPrefs.getString("longitude", "");
    }

    public static void setLongitude(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("longitude", value);
        mPrefsEditor.commit();
    }

    public static String getCity(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "city"; "" when unset.
        return mPrefs.getString("city", "");
    }

    public static void setCity(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("city", value);
        mPrefsEditor.commit();
    }

    public static String getAddress(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "Address", capitalized. A lower-case "address" would be a different entry.
        return mPrefs.getString("Address", "");
    }

    public static void setAddress(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("Address", value);
        mPrefsEditor.commit();
    }

    public static int getWallet(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Int under "wallet". An unset wallet and a zero balance both read as 0.
        return mPrefs.getInt("wallet", 0);
    }

    public static void setWallet(Context context,int value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt("wallet", value);
        mPrefsEditor.commit();
    }

    public static boolean isUserLoggedIn(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setUserLoggedIn(true) has been committed, and false again after Logout.
        return mPrefs.getBoolean("Login",false);
    }

    /**
     * The Boolean parameter is unboxed by putBoolean, so passing null throws NullPointerException
     * before anything is stored. The same holds for the other Boolean setters below.
     */
    public static void setUserLoggedIn(Context context, Boolean value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("Login", value);
        mPrefsEditor.commit();
    }

    public static boolean isOfferEligible(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "OfferEligible"; false when unset.
        return mPrefs.getBoolean("OfferEligible",false);

    }

    public static void setOfferEligible(Context context, Boolean value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("OfferEligible", value);
        mPrefsEditor.commit();
    }

    public static boolean isFirsttime(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other flags, this one defaults to true. It stays true until
        // setIsfirsttime(false) is committed, and becomes true again after Logout.
        return mPrefs.getBoolean("firsttime",true);
    }

    public static void setIsfirsttime(Context context, Boolean value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("firsttime", value);
        mPrefsEditor.commit();
    }

    public static boolean isUserProfileSet(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "profile". This is separate from "setprofile", which isSetProfileskip reads.
        return mPrefs.getBoolean("profile",false);
    }

    public static void setISUserProfileSet(Context context, Boolean value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("profile", value);
        mPrefsEditor.commit();
    }

    public static boolean isUserOTPVERIFIED(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "otp"; false when unset.
        return mPrefs.getBoolean("otp",false);

    }

    public static void setISUserOTPVERIFIED(Context context, Boolean value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("otp", value);
        mPrefsEditor.commit();
    }
    public static boolean isSetProfileskip(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "setprofile"; false when unset.
        return mPrefs.getBoolean("setprofile",false);
    }

    public static void setISSetProfileskip(Context context, Boolean value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("setprofile", value);
        mPrefsEditor.commit();
    }
    /**
     * The boolean location flag; the selected location string has a key of its own.
     */
    public static boolean getisLocation(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "location"; false when unset.
        return mPrefs.getBoolean("location",false);
    }

    public static void setisLocation(Context context, Boolean value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("location", value);
        mPrefsEditor.commit();
    }
    public static String getDefaultLangauge(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "language"; "" when no language has been stored.
        return mPrefs.getString("language", "");
    }

    public static void setDefaultLanguage(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("language", value);
        mPrefsEditor.commit();
    }

    public static void setMobile(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // Stored under "mobile" and read back by getMobile.
        mPrefsEditor.putString("mobile", value);
        mPrefsEditor.commit();
    }

    public static String getMobile(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getString("mobile", "");


    }

    public static void setLatitude(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // Key "Latitude", matching getLatitude below.
        mPrefsEditor.putString("Latitude", value);
        mPrefsEditor.commit();
    }
    public static String getLatitude(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getString("Latitude","");


    }
    public static String getEmail(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "Email", capitalized. This is a different entry from the "main" key used by getMail
        // and setMail.
        return mPrefs.getString("Email","");


    }
    public static void setEmail(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("Email", value);
        mPrefsEditor.commit();
    }
    public static String getName(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads "lname", the same key setName writes.
        return mPrefs.getString("lname","");

    }
    /**
     * Kept under its own key, apart from the boolean "location" of getisLocation and setisLocation.
     */
    public static String getSelectedLocation(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "selectedlocation"; "" when unset.
        return mPrefs.getString("selectedlocation","");

    }
    public static void setSelectedLocation(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("selectedlocation", value);
        mPrefsEditor.commit();
    }


    public static void setName(Context context, String value) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // Writes "lname", which getName reads back.
        mPrefsEditor.putString("lname", value);
        mPrefsEditor.commit();
    }


    public static boolean getNewsletterStatus(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "newstatus"; false when unset.
        return mPrefs.getBoolean("newstatus",false);
    }

    /**
     * Takes a primitive boolean, so unlike the Boolean setters there is no null case.
     */
    public static void setNewsletterStatus(Context context,boolean status){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("newstatus", status);
        mPrefsEditor.commit();
    }


    public static String getMail(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the key "main"; "" when unset.
        return mPrefs.getString("main","");


    }

    public static void setMail(Context context,String main){

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // Writes under "main", the key getMail reads.
        mPrefsEditor.putString("main",main);
        mPrefsEditor.commit();

    }
    public static String getPath(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "path"; "" when unset.
        return mPrefs.getString("path","");


    }

    public static void setPath(Context context,String main){

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("path",main);
        mPrefsEditor.commit();

    }

    public static String getTwId(Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Key "twsocial"; "" when unset.
        return mPrefs.getString("twsocial","");


    }

    public static void setTwId(Context context,String main){

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // Writes "twsocial", the key getTwId reads.
        mPrefsEditor.putString("twsocial",main);
        mPrefsEditor.commit();

    }
}
