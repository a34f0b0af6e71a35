/*
 * Collects a donation amount in rupees, opens the Razorpay checkout for it in paise, and after the
 * checkout reports success fetches the payment again through the Razorpay API on a background
 * thread. Only when the fetched status is authorized does it post a donation record to the app's
 * server through ServerConnector. A reply with status 200 moves on to DonationThanksActivity with
 * that record and the gaushala bean passed in by the caller. The progress dialog pd is shown when
 * verification starts and is dismissed on the failure paths and when the server replies. The
 * fetched payment is kept in a field so the background and UI halves of the task can share it.
 */
package com.evteno.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.razorpay.Checkout;
import com.razorpay.Payment;
import com.razorpay.PaymentResultListener;
import com.razorpay.RazorpayClient;

import org.json.JSONObject;

public class DonateAmountActivity extends AppCompatActivity implements PaymentResultListener {

    EditText amount;
    Toolbar toolbar;
    /**
     * Gaushala details received as the "data" extra; they are passed unchanged to the thanks
     * screen, which prints them on the invoice.
     */
    GaushalaBean bean;
    /**
     * Identifier from the "gaushalaid" extra, sent to the server as part of the donation record.
     */
    String gaushalaid;
    /**
     * Filled on the AsyncTask's background thread by the fetch in onPaymentSuccess and read later
     * in onPostExecute on the UI thread.
     */
    Payment payment;
    /**
     * A single dialog reused across the verification step and the server submission step.
     */
    ProgressDialog pd;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_donate_amount);

        bean= (GaushalaBean) getIntent().getSerializableExtra("data");

        // required for preloading the library
        Checkout.preload(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Gaushala");
        }

        // The toolbar's up arrow just closes this screen rather than navigating to a parent
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gaushalaid=getIntent().getStringExtra("gaushalaid");
        pd=new ProgressDialog(this);
        amount=(EditText)findViewById(R.id.amount);

        title=(TextView)findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("gaushalaname"));

        final Button login=(Button)findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hidekeyboard(getApplicationContext(),amount);
                String amt=amount.getText().toString();
                if(TextUtils.isEmpty(amt)){
                    amount.setError("Enter donation amount");
                    amount.requestFocus();
                }else{
                    // Checkout takes the amount in paise, so the rupee entry is scaled by 100: an
                    // entry of 250 becomes 25000.
                    int totalamount=Integer.parseInt(amt)*100;

                    // The button is greyed out and disabled for 2000 ms so quick repeated taps
                    // don't open several checkouts; the delayed runnable re-enables it whatever
                    // the payment outcome.
                    login.setEnabled(false);
                    login.setAlpha(0.5f);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            login.setEnabled(true);
                            login.setAlpha(1);
                        }
                    }, 2000);

                    startPayment(String.valueOf(totalamount));
                }
            }
        });
    }

    /**
     * Builds the checkout options and opens the payment sheet; amount must already be in paise, as
     * a string. The result comes back later through onPaymentSuccess or onPaymentError, because
     * this activity is the PaymentResultListener.
     */
    public void startPayment(String amount) {
        /**
         * Instantiate Checkout
         *
         */

        Checkout checkout = new Checkout();
        /**
         * Set your logo here
         */
        checkout.setImage(R.drawable.logo);

        /**
         * Reference to current activity
         */

        final Activity activity = this;

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();

            /**
             * Merchant Name
             */
            options.put("name", "Egauseva");
            // The current time in milliseconds plus the stored user ID make this description
            // differ between donations made at different moments.
            options.put("description", "DONATE"+System.currentTimeMillis()+AppPreferences.getID(getApplicationContext()));


            /**
             * Amount is always passed in currency subunits
             * Eg: "500" = INR 5.00
             */
            options.put("currency", "INR");
            options.put("amount", amount);

            // Email and contact are prefilled only when stored values exist; otherwise the user
            // fills them in on the checkout form.
            JSONObject prefill = new JSONObject();
            if(!TextUtils.isEmpty(AppPreferences.getEmail(getApplicationContext()))){
                prefill.put("email",AppPreferences.getEmail(getApplicationContext()));
            }
            if(!TextUtils.isEmpty(AppPreferences.getMobile(getApplicationContext()))){
                prefill.put("contact",AppPreferences.getMobile(getApplicationContext()));
            }
            options.put("prefill", prefill);

            checkout.open(activity, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the payment ID after checkout reports success. The payment is fetched again through
     * the API and its status checked before any donation is recorded.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Log.d("", "onPaymentSuccess " + s);


        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        // The fetch is network I/O, so it runs in doInBackground; the payment ID arrives as
        // strings[0] through execute(s).
        new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                try {

                    // Key and secret are read from string resources to construct the API client.
                    String key = getString(R.string.api_key);
                    String keySecret = getString(R.string.api_secret);

                    RazorpayClient razorpayClient = new RazorpayClient(key, keySecret);

                    payment = razorpayClient.Payments.fetch(strings[0]);
                } catch (Exception e) {
                    e.printStackTrace();

                    // Dialog calls must run on the UI thread, so a failed fetch dismisses pd
                    // through runOnUiThread; onPostExecute still runs afterwards.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(pd!=null){
                                pd.dismiss();
                            }

                        }
                    });

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    if(payment!=null){
                        String status = payment.get("status");

                        // Only an authorized status proceeds to recording; any other status
                        // dismisses the dialog and shows the payment's error_description in the
                        // alert.
                        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("authorized")) {
                            AddDonation(payment);

                        } else {
                            if(pd!=null){
                                pd.dismiss();
                            }
                            AppUtils.showalert(DonateAmountActivity.this,"Something went wrong. Please contact us if your money has been deducted "+payment.get("error_description"));
                        }


                    }else{
                        if(pd!=null){
                            pd.dismiss();
                        }
                        AppUtils.showalert(DonateAmountActivity.this,"Something went wrong. Please contact us if your money has been deducted ");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(pd!=null){
                        pd.dismiss();
                    }
                }

            }
        }.execute(s);
    }

    /**
     * Turns the verified payment into the record posted to AppUtils.SubmitDonation. pd stays
     * visible until the server answers or building the request throws.
     */
    private void AddDonation(Payment payment) {
        try {
            String id = payment.get("id");
            String entity = payment.get("entity");
            int amount = payment.get("amount");
            String status = payment.get("status");

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("payerid", AppPreferences.getID(getApplicationContext()));
            jsonObject.put("tranid", id);
            jsonObject.put("gaushalaid", gaushalaid);
            jsonObject.put("entity", entity);
            // The fetched amount is in paise, and integer division brings it back to rupees, e.g.
            // 25000 becomes 250; the thanks screen prints this value as the donation amount.
            jsonObject.put("amount", amount / 100);
            jsonObject.put("order_id", "");
            jsonObject.put("invoice_id", "");
            jsonObject.put("status", status);
            jsonObject.put("email", payment.get("email"));
            jsonObject.put("mobile", payment.get("contact"));
            jsonObject.put("fee", payment.get("fee"));
            jsonObject.put("tax", payment.get("tax"));
            jsonObject.put("method", payment.get("method"));
            // The thanks screen shows this description as the donation ID and names the invoice
            // PDF after it.
            jsonObject.put("description", payment.get("description"));

            String data=jsonObject.toString();
            ServerConnector cntr=new ServerConnector(DonateAmountActivity.this,data);
            // The reply must be JSON with an integer status and a string message; if parsing
            // throws, the exception is only logged and the user stays on this screen.
            cntr.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    if(pd!=null){
                        pd.dismiss();
                    }

                    try {
                        JSONObject response=new JSONObject(result);
                        int status=response.getInt("status");
                        String msg=response.getString("message");
                        // On 200 the same record is handed on as a JSON string together with the
                        // bean, and this activity finishes so Back does not return to the payment
                        // form.
                        if(status==200){
                            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(DonateAmountActivity.this,DonationThanksActivity.class);
                            intent.putExtra("data",jsonObject.toString());
                            intent.putExtra("gaushaladata",bean);
                            startActivity(intent);
                            finish();
                        }else{
                            // Any other status keeps the user here and shows the server's message.
                            AppUtils.showalert(DonateAmountActivity.this,msg);

                        }



                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
            cntr.execute(AppUtils.SubmitDonation);


        } catch (Exception e) {
            e.printStackTrace();
            if(pd!=null){
                pd.dismiss();
            }
        }

    }

    /**
     * Every checkout error code, including the user closing the sheet, is reported as a
     * cancellation; the code and message are not used.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(getApplicationContext(), "Donation cancelled", Toast.LENGTH_SHORT).show();
    }
}
