package com.razorpay;

import org.json.JSONObject;

/**
 * Stand-in for a payment fetched from Razorpay: its fields, read by name.
 */
public class Payment {

    private final JSONObject fields;

    Payment(JSONObject fields) {
        this.fields = fields;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) fields.opt(key);
    }
}
