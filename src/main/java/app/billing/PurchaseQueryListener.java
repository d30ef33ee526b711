/*
 * Runs the second stage of the purchase query. After the in-app query succeeds, it adds those
 * purchases to the shared list and issues a "subs" query on the same client. When that also
 * succeeds, the combined list resumes the callback's continuation, and each purchase is passed to
 * handlePurchase. Mapping events are sent until the stored flag is set. A null result or a
 * non-zero code at either stage is logged and reported through onQueryError, and the continuation
 * is not resumed.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import remoteconfig.ServerOrderConfig;

import r4.c_2;
import r4.h_2;
import r4.k_2;

import kotlin.coroutines.Continuation;

public final class PurchaseQueryListener implements h_2 {
    public final BillingSetupListener initCallback;
    public final ArrayList purchases;
    public final c_2 billingClient;

    public PurchaseQueryListener(BillingSetupListener callback,
                                 ArrayList purchases, c_2 client) {
       initCallback = callback;
        this.purchases = purchases;
        billingClient = client;
    }

    @Override
    public final void a(BillingResult result, List<Purchase> list) {
        // Only a non-null result with code 0 continues; anything else falls through to the error
        // message built below.
        if (result != null && result.a == 0) {
            purchases.addAll(list);
            // In-app purchases are collected; subscriptions are queried next
            k_2.a_2 params = new k_2.a_2();
            params.a = "subs";
            k_2 query = params.a();
            h_2 subsListener = new h_2() {
                @Override
                public final void a(BillingResult subsResult, List<Purchase> subsList) {
                    if (subsResult != null && subsResult.a == 0) {
                        purchases.addAll(subsList);
                        BillingClientManager.log(initCallback.context, "queryPurchase OK");
                        ((Continuation) initCallback.callback.continuation).resumeWith(purchases);
                        // The purchases from both queries are handled only after the continuation
                        // has been resumed with the full list.
                        int size = purchases.size();
                        for (int i = 0; i < size; i++) {
                            Purchase purchase = (Purchase) purchases.get(i);
                            initCallback.logger.handlePurchase(initCallback.context, purchase);
                        }
                        // The mapping events are sent only once
                        if (purchases.size() > 0 && !ServerOrderConfig.getPreferences(initCallback.context).contains("has_send_billing_mapping_event")) {
                            // The flag is written only after every mapping event is sent. An empty
                            // list therefore leaves it unset, so a later query that finds
                            // purchases still sends them.
                            int mappingSize = purchases.size();
                            for (int i = 0; i < mappingSize; i++) {
                                Purchase purchase = (Purchase) purchases.get(i);
                                BillingClientManager.sendBillingMappingEvent(initCallback.context, purchase);
                            }
                            ServerOrderConfig.getPreferences(initCallback.context).edit().putBoolean("has_send_billing_mapping_event", true).apply();
                        }
                        return;
                    }
                    String msg;
                    if (subsResult == null) {
                        msg = "queryPurchase error:billingResult == null";
                    } else {
                        // The message pairs the numeric code with its description. For example,
                        // code 3 gives "queryPurchase error:3 # " followed by
                        // describeResponseCode(3).
                        msg = "queryPurchase error:" + subsResult.a + " # " + BillingClientManager.describeResponseCode(subsResult.a);
                    }
                    BillingClientManager.log(initCallback.context, msg);
                    initCallback.callback.onQueryError(msg);
                }
            };
            // The subscription query is chained here so that it runs only after the in-app query
            // has succeeded.
            billingClient.b(query, subsListener);
            return;
        }
        String msg;
        if (result == null) {
            msg = "queryPurchase error:billingResult == null";
        } else {
            msg = "queryPurchase error:" + result.a + " # " + BillingClientManager.describeResponseCode(result.a);
        }
        BillingClientManager.log(initCallback.context, msg);
        initCallback.callback.onQueryError(msg);
    }
}
