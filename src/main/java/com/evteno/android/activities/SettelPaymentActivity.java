/*
 * Records a payment against a donation passed in by the caller. It validates two text fields,
 * checks for a connection, then posts a JSON body to the add-payment endpoint through
 * ServerConnector. The donation comes in as the serializable "data" extra and supplies gaushalaid,
 * while the role and user id come from AppPreferences. A reply with status 200 hands RESULT_OK
 * back to the starting activity and closes the screen; any other status shows the server's message
 * and keeps the form open.
 */
package com.evteno.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evteno.android.Models.MyDonations;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;

import org.json.JSONObject;

public class SettelPaymentActivity extends AppCompatActivity {

    Toolbar toolbar;
    Button addpay;
    TextInputEditText amount, transactionnumber;
    MyDonations data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settel_payment);
        // The caller must put a MyDonations under the key "data", because AddPayment reads its
        // gaushalaid when building the request.
        data = (MyDonations) getIntent().getSerializableExtra("data");
        init();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Add Payment");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        transactionnumber = (TextInputEditText) findViewById(R.id.transactionnumber);
        amount = (TextInputEditText) findViewById(R.id.amount);
        addpay = (Button) findViewById(R.id.addpay);
        addpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trans = transactionnumber.getText().toString();
                String amt = amount.getText().toString();
                // The checks run in order, so with both fields empty only the transaction field
                // gets the error and focus; the amount field is flagged only once a transaction
                // number is present.
                if (TextUtils.isEmpty(trans)) {
                    transactionnumber.setError("Please enter transaction number");
                    transactionnumber.requestFocus();
                } else if (TextUtils.isEmpty(amt)) {
                    amount.setError("Please enter amount");
                    amount.requestFocus();
                } else {
                    // The request goes out only when AppUtils reports a connection; otherwise an
                    // alert is shown and nothing is posted.
                    if (AppUtils.isConnectingToInternet(getApplicationContext())) {
                        AddPayment(trans, amt);
                    } else {
                        AppUtils.Nointernetalert(SettelPaymentActivity.this);
                    }
                }
            }
        });
    }

    private void AddPayment(String trans, String am) {
        // The dialog cannot be cancelled, so the form stays blocked until OnSucess dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        try {
            JSONObject object = new JSONObject();
            // Both values are sent as strings exactly as typed, so an amount typed as "500" goes
            // out as "500".
            object.put("trans", trans);
            object.put("amount", am);
            object.put("role", AppPreferences.getRoleID(getApplicationContext()));
            object.put("id", AppPreferences.getID(getApplicationContext()));
            object.put("gaushalaid", data.getGaushalaid());
            String json = object.toString();
            ServerConnector connector = new ServerConnector(SettelPaymentActivity.this, json);
            connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    try {
                        JSONObject object = new JSONObject(result);
                        int status = object.getInt("status");
                        String mes = object.getString("message");
                        // Only status 200 counts as success, and the screen stays open on any
                        // other status so the user can edit and resend. If the reply cannot be
                        // parsed, the exception is only printed.
                        if (status == 200) {
                            Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The intent carries no extras, so the result code alone tells the
                            // caller the payment was added.
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {
                            AppUtils.showalert(SettelPaymentActivity.this, mes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connector.execute(AppUtils.POST_ADDPayment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
