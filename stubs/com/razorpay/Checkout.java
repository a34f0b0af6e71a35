package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Razorpay's checkout, a billing service that can't be had here. It answers unpaid:
 * open() reports a cancelled payment to the activity. Only a test's own call to
 * {@link #setPaysForTest} makes it pay; then it records an authorized payment with the amount,
 * description, email and contact of the options, for {@link RazorpayClient} to fetch.
 */
public class Checkout {

    static final Map<String, Payment> payments = new HashMap<>();
    private static boolean paysForTest;

    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    public static void preload(Context context) {
    }

    public void setImage(int drawable) {
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        if (!paysForTest) {
            listener.onPaymentError(0, "Payment cancelled by user");
            return;
        }
        try {
            JSONObject prefill = options.optJSONObject("prefill");
            JSONObject fields = new JSONObject();
            String id = "pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
            fields.put("id", id);
            fields.put("entity", "payment");
            fields.put("amount", Integer.parseInt(options.getString("amount")));
            fields.put("currency", options.optString("currency"));
            fields.put("status", "authorized");
            fields.put("description", options.optString("description"));
            fields.put("email", prefill == null ? "" : prefill.optString("email"));
            fields.put("contact", prefill == null ? "" : prefill.optString("contact"));
            payments.put(id, new Payment(fields));
            listener.onPaymentSuccess(id);
        } catch (Exception e) {
            listener.onPaymentError(1, e.getMessage());
        }
    }
}
