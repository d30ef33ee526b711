// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
package com.android.billingclient.api;

public final class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    /** The response code. */
    public final int a;
    /** The debug message. */
    public final String b;

    public BillingResult(int responseCode, String debugMessage) {
        this.a = responseCode;
        this.b = debugMessage;
    }

    public int getResponseCode() {
        return a;
    }

    public String getDebugMessage() {
        return b;
    }

    @Override
    public String toString() {
        return "BillingResult(" + a + ", " + b + ")";
    }
}
