/*
 * Receives the SDK's rewarded-video callbacks for one load started by LoadAdTask and relays each
 * to the AdEventListener captured at that time, along with the application context. Load and click
 * events carry an AdInfo built with the adapter's placementId, and errors become an AdError2 with
 * code 1 holding the SDK's error code and message. A close also goes to the AdManager singleton,
 * pairing with the onShow call the adapter makes in show().
 */
package ads.interstitial;

import android.content.Context;

import errors.AdError2;

import com.facebook.ads.AdError;
import com.facebook.ads.Ad;
import com.facebook.ads.RewardedVideoAdListener;

import logging.Log2;

import app.join.AdLog;

import mediation.AdEventListener;

import model.AdInfo;

import manager.AdManager;

public final class FanRewardedListener implements com.facebook.ads.RewardedVideoAdListener {
    public final Context context;
    /**
     * Captured when LoadAdTask builds this listener, so it stays set even after destroy() clears
     * adapter.listener; every relay checks it for null.
     */
    public final AdEventListener callback;
    public final FanRewardedVideoAdapter adapter;

    public FanRewardedListener(FanRewardedVideoAdapter adapter, Context context, AdEventListener callback) {
        this.context = context;
        this.callback = callback;
        this.adapter = adapter;
    }

    @Override
    public final void onRewardedVideoCompleted() {
        Log2.getInstance().getClass();
        Log2.debug("FanVideo:onRewardedVideoCompleted");
        AdEventListener callback = this.callback;
        if (callback != null) {
            callback.onAdRewarded(context);
        }
    }

    @Override
    public final void onRewardedVideoClosed() {
        // Sent before the null check, so AdManager learns of the close even when no callback was
        // supplied.
        AdManager.getInstance().onAdClosed(context);
        Log2.getInstance().getClass();
        Log2.debug("FanVideo:onRewardedVideoAdClosed");
        AdEventListener callback = this.callback;
        if (callback != null) {
            callback.onAdClosed(context);
        }
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        AdEventListener callback = this.callback;
        if (callback != null) {
            // The loaded ad itself is not passed on and the second argument is null; the adapter
            // keeps the RewardedVideoAd for isReady() and show().
            callback.onAdLoaded(context, null, new AdInfo(
                    "FB", "RV", adapter.placementId));
        }
        AdLog.log("FanVideo:onAdLoaded");
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
        Log2.getInstance().getClass();
        Log2.debug("FanVideo:onError errorCode:" + adError.getErrorCode() + " " + adError.getErrorMessage());
        AdEventListener callback = this.callback;
        if (callback != null) {
            // The same code and message are logged above, so the log and the reported error match.
            callback.onAdError(context, new AdError2("FanVideo:onError errorCode:" +
                    adError.getErrorCode() + " " + adError.getErrorMessage(), 1));
        }
    }

    @Override
    public final void onAdClicked(Ad ad) {
        Log2.getInstance().getClass();
        Log2.debug("FanVideo:onAdClicked");
        AdEventListener callback = this.callback;
        if (callback != null) {
            callback.onAdClicked(context, new AdInfo(
                    "FB", "RV", adapter.placementId));
        }
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
        Log2.getInstance().getClass();
        Log2.debug("FanVideo:onLoggingImpression");
        AdEventListener callback = this.callback;
        if (callback != null) {
            callback.onAdImpression(context);
        }
    }
}
