// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here: it answers unpaid.
package com.google.android.gms.internal.play_billing;

public final class zzbj {
    private zzbj() {
    }

    /** Throws when the value is null. */
    public static void zzc(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
