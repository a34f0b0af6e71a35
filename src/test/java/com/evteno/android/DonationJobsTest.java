/*
 * These tests walk the donation screens under Robolectric against the backend from the base class,
 * signing in by storing a profile and then starting activities as the app would. A donation goes
 * from the gaushala list, to its detail screen, to the amount screen. There the test switch on
 * Checkout decides whether payment succeeds, and a successful payment leads to the thanks screen.
 * The tests then check what the server recorded, the invoice PDF that the thanks screen writes
 * once storage is allowed, and the wallet figures that donors, gaushalas and the admin each see.
 * Settling a payment changes those figures.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evteno.android.activities.DonateAmountActivity;
import com.evteno.android.activities.DonationThanksActivity;
import com.evteno.android.activities.GaushalaActivity;
import com.evteno.android.activities.GaushalaDetailActivity;
import com.evteno.android.activities.MyDonationsActivity;
import com.evteno.android.activities.SettelPaymentActivity;
import com.evteno.android.Models.GaushalaBean;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Donating, the thanks screen and invoice, my donations and wallets, settling a payment. */
public class DonationJobsTest extends BackendTestBase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Requires exactly one gaushala on the server, because it waits for one row and taps the
     * first.
     */
    private DonateAmountActivity donateScreen() {
        GaushalaActivity list = start(GaushalaActivity.class, null);
        waitFor(() -> rows(list) == 1);
        row(list.findViewById(R.id.rvhomes), 0).performClick();
        GaushalaDetailActivity detail = next(list, GaushalaDetailActivity.class);
        detail.findViewById(R.id.donate).performClick();
        return next(detail, DonateAmountActivity.class);
    }

    private DonationThanksActivity donate(String rupees) {
        DonateAmountActivity donate = donateScreen();
        ((EditText) donate.findViewById(R.id.amount)).setText(rupees);
        // Without this switch, checkout ends as cancelled and the amount screen stays open, as the
        // first test shows.
        Checkout.setPaysForTest(true);
        donate.findViewById(R.id.login).performClick();
        // The amount screen finishes after a paid donation, and the thanks screen is then the next
        // activity it started.
        waitFor(donate::isFinishing);
        return next(donate, DonationThanksActivity.class);
    }

    /**
     * Waits for at least one row, so it only fits a caller that already has donations.
     */
    private MyDonationsActivity myDonations(Intent intent) {
        MyDonationsActivity screen = start(MyDonationsActivity.class, intent);
        waitFor(() -> rows(screen) > 0);
        return screen;
    }

    @Test
    public void donationIsRefusedEmptyCancelledUnpaidAndRecordedWhenPaid() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777");
        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        signIn("8888888888");
        DonateAmountActivity donate = donateScreen();
        // The first tap has an empty amount, so the field error is set and no payment starts.
        donate.findViewById(R.id.login).performClick();
        assertEquals("Enter donation amount", ((EditText) donate.findViewById(R.id.amount)).getError());
        ((EditText) donate.findViewById(R.id.amount)).setText("500");
        // The paying switch is still off here, since the base class resets it after each test, so
        // the payment counts as cancelled.
        donate.findViewById(R.id.login).performClick();
        assertEquals("Donation cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(donate.isFinishing());

        DonationThanksActivity thanks = donate("500");
        // The thanks screen receives the recorded donation as JSON in the "data" extra, and its
        // labels are built from the fields of that JSON.
        JSONObject sent = new JSONObject(thanks.getIntent().getStringExtra("data"));
        assertEquals(500, sent.getInt("amount"));
        assertEquals("authorized", sent.getString("status"));
        assertEquals("transaction ID: " + sent.getString("tranid"), text(thanks, R.id.transactionid));
        assertEquals("Donation ID: " + sent.getString("description"), text(thanks, R.id.donaionid));
        // Id 3 is Ravi, after the admin (1) and the gaushala (2).
        JSONObject row = call("mydonations", "userId", "3", "role", "1");
        assertEquals(500.0, row.getDouble("wallet"), 0);
    }

    @Test
    public void thanksScreenWritesTheInvoiceOnceStorageIsAllowedAndOpensIt() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777");
        signIn(ADMIN);
        DonationThanksActivity thanks = donate("250");
        // The invoice button stays hidden until the PDF has been written.
        assertEquals(View.GONE, thanks.findViewById(R.id.viewinvoice).getVisibility());
        assertTrue(dialogMessage().startsWith("Save permission required"));
        confirmDialog();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Confirming the save dialog asks for both storage permissions with request code 100.
        assertEquals(100, shadowOf(thanks).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        // The grant result is passed to the screen by hand, which makes it write the PDF.
        thanks.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        String description = new JSONObject(thanks.getIntent().getStringExtra("data")).getString("description");
        // The invoice is named after the donation's description and saved under Evteno on external
        // storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Evteno/" + description + ".pdf");
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        GaushalaBean bean = (GaushalaBean) thanks.getIntent().getSerializableExtra("gaushaladata");
        assertTrue(text, text.contains("Name : Kamdhenu Gaushala"));
        assertTrue(text, text.contains("Registration Number : " + bean.getRegnumber()));
        assertTrue(text, text.contains("Address : Jaipur"));
        assertTrue(text, text.contains("Donation Amount: Rs.250"));

        thanks.findViewById(R.id.viewinvoice).performClick();
        Intent view = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getPath(), view.getData().getPath());
    }

    @Test
    public void myDonationsShowByRoleAndAdminSettlesAPayment() throws Exception {
        gaushala("Kamdhenu Gaushala", "7777777777");
        call("register", "name", "Ravi", "mobileNumber", "8888888888", "role", "1");
        signIn("8888888888");
        donate("500");
        MyDonationsActivity donor = myDonations(null);
        // The donor's own screen shows the total with two decimals. The admin's wallet row below
        // shows it without them.
        assertEquals("Donated: Rs.500.00", text(donor, R.id.wallettv));
        assertEquals("Kamdhenu Gaushala", text(row(donor.findViewById(R.id.rvhomes), 0), R.id.gaushalaname));

        signIn(ADMIN);
        // The "admin" extra switches the screen to one wallet row per gaushala.
        MyDonationsActivity wallets = myDonations(new Intent(app, MyDonationsActivity.class).putExtra("admin", true));
        View wallet = row(wallets.findViewById(R.id.rvhomes), 0);
        assertEquals("Wallet: Rs.500", text(wallet, R.id.amounttv));
        wallet.findViewById(R.id.addpayment).performClick();
        SettelPaymentActivity settle = next(wallets, SettelPaymentActivity.class);
        EditText trans = settle.findViewById(R.id.transactionnumber);
        EditText amount = settle.findViewById(R.id.amount);
        // Each tap stops at the first empty field: first the transaction number, then the amount.
        settle.findViewById(R.id.addpay).performClick();
        assertEquals("Please enter transaction number", trans.getError());
        trans.setText("NEFT-1");
        settle.findViewById(R.id.addpay).performClick();
        assertEquals("Please enter amount", amount.getError());
        amount.setText("200");
        settle.findViewById(R.id.addpay).performClick();
        waitFor(settle::isFinishing);
        // The settle result is delivered to the wallets screen by hand, which makes it reload the
        // rows.
        shadowOf(wallets).receiveResult(new Intent(wallets, SettelPaymentActivity.class), Activity.RESULT_OK, new Intent());
        waitFor(() -> text(row(wallets.findViewById(R.id.rvhomes), 0), R.id.disbursed).equals("Transferred: 200"));
        // 500 donated - 200 transferred leaves 300 in the wallet.
        assertEquals("Wallet: Rs.300", text(row(wallets.findViewById(R.id.rvhomes), 0), R.id.amounttv));

        signIn("7777777777");
        MyDonationsActivity gaushala = myDonations(null);
        assertEquals("Wallet: Rs.300.00", text(gaushala, R.id.wallettv));
        assertEquals("Disbursed: 200", text(gaushala, R.id.disbursedtv));
        // On the gaushala's screen, each row names the donor instead of the gaushala.
        assertEquals("Donate by: Ravi", text(row(gaushala.findViewById(R.id.rvhomes), 0), R.id.gaushalaname));
    }
}
