/*
 * Checks a typed OTP and, if the server accepts it, signs the user in. The button handler rejects
 * an empty or non-six-character entry on the TextInputLayout and shows a no-internet alert when
 * offline; otherwise VerfiyOtp posts the OTP with the user ID that the launching Intent carries
 * under "id". On status 200 the returned profile is written through AppPreferences, the logged-in
 * flag is set, and MainActivity replaces this screen; any other status shows the server message in
 * an alert.
 */
package com.evteno.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evteno.android.MainActivity;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;

import org.json.JSONObject;

public class VerifyOtpActivity extends AppCompatActivity {
    TextInputLayout ilotptv;
    EditText otptv;
    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        init();
    }

    private void init() {

        ilotptv = (TextInputLayout) findViewById(R.id.ilotptv);
        otptv = (EditText) findViewById(R.id.otptv);

        login = (Button) findViewById(R.id.login);
        // The empty check comes first so a blank field gets its own message instead of the length
        // message.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otptv.getText().toString();
                if (TextUtils.isEmpty(otp)) {
                    ilotptv.setError("Please enter otp");
                    ilotptv.setErrorEnabled(true);
                } else if (otp.length() != 6) {
                    ilotptv.setError("Please enter valid otp");
                    ilotptv.setErrorEnabled(true);
                } else {
                    AppUtils.hidekeyboard(getApplicationContext(), otptv);
                    if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                        // An earlier error is cleared only once a request is actually sent; going
                        // offline keeps it showing.
                        ilotptv.setErrorEnabled(false);
                        VerfiyOtp(otp);
                    } else {
                        AppUtils.Nointernetalert(VerifyOtpActivity.this);
                    }
                }
            }
        });
    }

    private void VerfiyOtp(String otp) {

        // Not cancelable, so the user cannot return to the form while the request runs; it is
        // dismissed in the callback whatever the status.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        try {

            JSONObject obj = new JSONObject();
            obj.accumulate("otp", otp);
            // The user ID comes from the Intent extra "id" that the launching screen must supply.
            obj.accumulate("userId", getIntent().getStringExtra("id"));
            final String data = obj.toString();

            ServerConnector connector = new ServerConnector(this, data);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

                @Override
                public void OnSucess(String result) {
                    if (pd != null)
                        pd.dismiss();
                    try {
                        JSONObject jobj = new JSONObject(result);
                        int status = jobj.getInt("status");
                        String msg = jobj.getString("message");
                        if (status == 200) {

                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                            // All eight fields are read before any is stored, so a missing key
                            // throws into the catch and leaves the stored preferences unchanged,
                            // though the toast has already shown.
                            JSONObject data = jobj.getJSONObject("data");
                            String userId = data.getString("userId");
                            String name = data.getString("name");
                            String email = data.getString("email");
                            String address = data.getString("address");
                            String mobile = data.getString("mobileNumber");
                            String latitude = data.getString("latitude");
                            String longitude = data.getString("longitude");
                            String role = data.getString("role");

                            AppPreferences.setID(getApplicationContext(), userId);
                            AppPreferences.setName(getApplicationContext(), name);
                            AppPreferences.setEmail(getApplicationContext(), email);
                            AppPreferences.setAddress(getApplicationContext(), address);
                            AppPreferences.setMobile(getApplicationContext(), mobile);
                            AppPreferences.setLatitude(getApplicationContext(), latitude);
                            AppPreferences.setLongitude(getApplicationContext(), longitude);
                            AppPreferences.setRoleID(getApplicationContext(), role);
                            // The logged-in flag is set only after every profile field is stored.
                            AppPreferences.setUserLoggedIn(getApplicationContext(), true);

                            Intent i = new Intent(VerifyOtpActivity.this, MainActivity.class);
                            // CLEAR_TOP with NEW_TASK, plus finish below, keeps the OTP screen
                            // from sitting under MainActivity.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();

                        } else {
                            // A non-200 status keeps the user here with the server's message in an
                            // alert.
                            AppUtils.showalert(VerifyOtpActivity.this, msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            connector.execute(AppUtils.VERIFY);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
