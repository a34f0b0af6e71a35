/*
 * These tests check that each form validates its fields in a fixed order and stops at the first
 * field that fails, by submitting after each field is filled.
 */
package com.evteno.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evteno.android.activities.AddBankActivity;
import com.evteno.android.activities.RegistrationActivity;
import com.evteno.android.activities.RegistrationGausalaActivity;

import org.junit.Test;

/** The field checks of the forms, each stopping at the first field that fails, in order. */
public class FormChecksTest extends BackendTestBase {

    /** Fills the fields in order; after each one, submitting must show the next field's error. */
    private static void checkInOrder(Activity form, int submit, Object[][] steps) {
        // Each step is {field id, expected error, text to enter}. A step may enter invalid text,
        // such as "77777", so that the next step checks that same field's next error.
        for (Object[] step : steps) {
            form.findViewById(submit).performClick();
            EditText field = form.findViewById((Integer) step[0]);
            assertEquals(step[1], String.valueOf(field.getError()));
            field.setText((String) step[2]);
        }
    }

    @Test
    public void gaushalaRegistrationChecksEachFieldThenAsksForPhotos() {
        RegistrationGausalaActivity form = start(RegistrationGausalaActivity.class, null);
        // The last step shows that with every field valid, the PAN field reports that its image is
        // missing.
        checkInOrder(form, R.id.signup, new Object[][]{
                {R.id.regnumber, "Enter your gaushala registration number", "REG-1"},
                {R.id.username, "Enter full name", "Kamdhenu"},
                {R.id.mobile, "Enter mobile number", "77777"},
                {R.id.mobile, "Enter valid mobile number", "7777777777"},
                {R.id.email, "Enter email", "kamdhenu"},
                {R.id.email, "Enter valid email", "k@mail.example"},
                {R.id.city, "Enter your address", "Jaipur"},
                {R.id.pantv, "Enter your pan number", "ABCDE1234F"},
                {R.id.pantv, "Please select your pan image", "ABCDE1234F"}});
    }

    @Test
    public void userRegistrationAndBankDetailsCheckTheirFieldsInOrder() {
        RegistrationActivity user = start(RegistrationActivity.class, new Intent(app, RegistrationActivity.class).putExtra("type", "1"));
        // An empty mobile on this form gives the "valid" error directly, with no separate "Enter
        // mobile number" step.
        checkInOrder(user, R.id.signup, new Object[][]{
                {R.id.username, "Enter full name", "Ravi"},
                {R.id.mobile, "Enter valid mobile number", "8888888888"},
                {R.id.email, "Enter valid email", "ravi@mail.example"},
                {R.id.city, "Enter your address", "Jaipur"}});

        AddBankActivity bank = start(AddBankActivity.class, new Intent(app, AddBankActivity.class).putExtra("gaushalaid", "2"));
        // This form submits through R.id.callbtn.
        checkInOrder(bank, R.id.callbtn, new Object[][]{
                {R.id.name, "Enter account holder name", "Kamdhenu Trust"},
                {R.id.accountnumber, "Enter account number", "1234567890"},
                {R.id.reaccountnumber, "Re enter account number", "1234567899"},
                {R.id.reaccountnumber, "Account number not matching", "1234567890"},
                {R.id.ifsccode, "Enter IFSC code", "SBIN0001234"}});
        // With every field now valid, the missing bank image is reported in a dialog rather than
        // on a field.
        bank.findViewById(R.id.callbtn).performClick();
        assertEquals("Add your bank image", dialogMessage());
    }
}
