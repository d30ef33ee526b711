/*
 * Runnable that carries one of two deferred actions, chosen by the constructor used. Both actions
 * share the four generic fields, whose types depend on kind.
 */
package app.callbacks4;

import android.content.Context;

import com.inmobi.media.ub_2;

import ads.ui.RestoreDemand;

import revenue.AdPaidEventLogger;

public final class DeferredTask implements Runnable {
    /**
     * Kind 0 comes from the ub_2 constructor and kind 1 from the upload-URL constructor; run()
     * treats any value other than 0 as kind 1.
     */
    public final int kind;
    public final String text;
    public final Object payload;
    public final Object extra;

    public DeferredTask(ub_2 target, String key, String value) {
        this.kind = 0;
        this.payload = target;
        this.text = key;
        this.extra = value;
    }

    public DeferredTask(String uploadUrl, AdPaidEventLogger ad, Context context) {
        this.kind = 1;
        this.text = uploadUrl;
        this.payload = ad;
        this.extra = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String key = this.text;
                String value = (String) this.extra;
                // Kind 0 calls ub_2.f with the stored target, key and value.
                ub_2.f((ub_2) this.payload, key, value);
                return;
            default:
                Context context = (Context) this.extra;
                AdPaidEventLogger ad = (AdPaidEventLogger) this.payload;
                String uploadUrl = this.text;
                // Kind 1 builds a payload from the upload URL, the logger's fields and the
                // context, then dispatches it through RestoreDemand.
                RestoreDemand.dispatch(RestoreDemand.createPayload(uploadUrl, ad.adUnitId, ad.adFormat, ad.adSource, ad.currency, ad.valueMicros, ad.precision, ad.networkName, ad.placement, ad.responseId, ad.country, ad.sessionId, false, context));
                return;
        }
    }
}
