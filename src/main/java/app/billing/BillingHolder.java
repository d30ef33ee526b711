/*
 * Bundles a BillingManager, an Android Context and a SkuDetailsCallback into one holder whose
 * final fields the constructor assigns as given.
 */
package app.billing;

import android.content.Context;

import app.iap2.SkuDetailsCallback;

public final class BillingHolder {

    public  final Context context;

    public final SkuDetailsCallback config;

    public final BillingManager service;

    public BillingHolder(BillingManager service, Context context, SkuDetailsCallback config) {
        super();
        this.service = service;
        this.context = context;
        this.config = config;
    }
}
