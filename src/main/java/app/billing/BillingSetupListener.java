/*
 * Reacts to billing-client setup. A ready, non-null client starts an in-app purchase query whose
 * result goes to PurchaseQueryListener. A null client or a setup error is reported to the
 * QueryPurchaseCallback.
 */
package app.billing;

import android.content.Context;

import java.util.ArrayList;

import purchase.QueryPurchaseCallback;

import listeners.BillingInitListener;

import r4.c_2;
import r4.k_2;

public final class BillingSetupListener implements BillingInitListener {

    public final BillingClientManager logger;
    public  final Context context;
    public final QueryPurchaseCallback callback;

    public BillingSetupListener(BillingClientManager logger, Context context,  QueryPurchaseCallback callback) {
        super();
        this.logger = logger;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onClientReady(c_2 billingClient) {
        // A null client counts as a setup failure: it goes to onInitError and is logged, and no
        // query is started.
        if (billingClient != null) {
            ArrayList purchases = new ArrayList();
            k_2.a_2 params = new k_2.a_2();
            params.a = "inapp";
            // The new purchases list is shared with PurchaseQueryListener, which fills it from
            // both the in-app and the subscription queries.
            billingClient.b(params.a(), new PurchaseQueryListener(this, purchases, billingClient));
            return;
        }
        callback.onInitError("init billing client return null");
        BillingClientManager.log(context, "init billing client return null");
    }

    @Override
    public final void onClientError(String msg) {
        callback.onInitError(msg);
    }
}
