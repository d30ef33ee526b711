/*
 * Relays the Google Mobile Ads banner events for one LegacyAbsenceState to that state's
 * adListener, passing along the context stored here. A failed load is wrapped in an AdError2, and
 * a successful load hands the host activity, the banner's adView and an AdInfo to the listener.
 * After a load it also registers a paid-event listener that forwards revenue to
 * AdmobProvider.logPaidEvent. The banner's adListener is read again on every event, so a listener
 * set or cleared after construction still takes effect.
 */
package app.ads3;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import app.join.AdLog;

import logging.Log2;

import adinfo.AdInfo;

import errors.AdError2;

import mediation.MediationAd;

import share.BaseShareActivity;

/**
 * The type Admob banner listener.
 */
public final class AdmobBannerListener extends AdListener {
    /**
     * banner
     */
    public final LegacyAbsenceState banner;

    /**
     * host activity passed to the load callback
     */
    public final BaseShareActivity listener;

    /**
     * context
     */
    public final Context context;

    /**
     * Instantiates a new Admob banner listener.
     *
     * @param banner banner
     * @param banner2 host activity
     * @param context context
     */
    public AdmobBannerListener(LegacyAbsenceState banner, BaseShareActivity banner2, Context context) {
        super();
        this.banner = banner;
        this.listener = banner2;
        this.context = context;
    }

    @Override
    public final void onAdClicked() {
        AdLog.e("AdmobBanner:onAdClicked");
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        AdLog.e("AdmobBanner:onAdClosed");
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // The listener is optional; when it is null, a load failure is only written to the log.
        if (this.banner.adListener != null) {
            MediationAd.AdListener2 a = this.banner.adListener;
            Context a2 = this.context;
            // The message joins loadAdError.a and loadAdError.b with " -> ", and 1 is passed as
            // the second AdError2 argument.
            AdError2 aVar = new AdError2("AdmobBanner:onAdFailedToLoad, errorCode : " + loadAdError.a + " -> " + loadAdError.b, 1);
            a.onAdLoadFailed(a2, aVar);
        }
        Log2.getInstance().getClass();
        Log2.d("AdmobBanner:onAdFailedToLoad errorCode:" + loadAdError.a + " -> " + loadAdError.b);
    }

    @Override
    public final void onAdImpression() {
        if (this.banner.adListener != null) {
            this.banner.adListener.onAdImpression(this.context);
        }
    }

    @Override
    public final void onAdLoaded() {
        if (this.banner.adListener != null) {
            // AdInfo always carries the fixed labels "A" and "B" together with this banner's ad
            // unit id.
            this.banner.adListener.onAdLoad(this.listener, this.banner.adView, new AdInfo("A", "B", this.banner.adUnitId));
            // The paid-event hook sits inside the listener check, so revenue is not logged when no
            // adListener is set at load time, or when adView is null.
            if (this.banner.adView != null) {
                this.banner.adView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public final void onPaidEvent(AdValue adValue) {
                        AdmobBannerListener admobBannerListener = AdmobBannerListener.this;
                        // When getResponseInfo() returns null, an empty string is passed in place
                        // of its a() value.
                        AdmobProvider.logPaidEvent(admobBannerListener.context, adValue, AdmobBannerListener.this.banner.adUnitId, AdmobBannerListener.this.banner.adView.getResponseInfo() != null ? AdmobBannerListener.this.banner.adView.getResponseInfo().a() : "", "AdmobBanner", AdmobBannerListener.this.banner.placement);
                    }
                });
            }
        }
        AdLog.e("AdmobBanner:onAdLoaded");
    }

    @Override
    public final void onAdOpened() {
        Log2.getInstance().getClass();
        Log2.d("AdmobBanner:onAdOpened");
        // Clicks reach adListener only through this opened callback, because onAdClicked just
        // logs.
        if (this.banner.adListener != null) {
            this.banner.adListener.onAdClick(this.context, new AdInfo("A", "B", this.banner.adUnitId));
        }
    }
}
