package com.razorpay;

/**
 * Stand-in for Razorpay's server client. Payments.fetch finds only the payments that
 * {@link Checkout} recorded in this run; any other id is refused.
 */
public class RazorpayClient {

    public final Payments Payments = new Payments();

    public RazorpayClient(String key, String secret) {
    }

    public static class Payments {

        public Payment fetch(String id) throws Exception {
            Payment payment = Checkout.payments.get(id);
            if (payment == null) {
                throw new Exception("The id provided does not exist");
            }
            return payment;
        }
    }
}
