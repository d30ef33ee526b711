/*
 * Runs on the UI thread after a bid arrives: it creates the adapter's RewardedVideoAd for the
 * fetched placement and loads it with the bid and a FanRewardedListener, through which load
 * results reach the adapter's listener.
 */
package ads.interstitial;

import reporting.ErrorReporter;

import app.format.ErrorMessages;

import errors.AdError2;

import android.content.Context;

import com.facebook.ads.RewardedVideoAd;

import mediation.AdEventListener;

import bidding.FetchedAd;

public final class LoadAdTask implements Runnable {
    public final FetchListener fetchListener;
    public final FetchedAd fetchedAd;

    public LoadAdTask(FetchListener fetchListener, FetchedAd fetchedAd) {
        this.fetchListener = fetchListener;
        this.fetchedAd = fetchedAd;
    }

    @Override
    public final void run() {
        FanRewardedVideoAdapter adapter = fetchListener.adapter;
        Context context = fetchListener.context;
        // Read before the try so the catch can still report failures, and handed to
        // FanRewardedListener as its fixed callback.
        AdEventListener callback = adapter.listener;

        FetchedAd fetchedAd = this.fetchedAd;
        try {
            // destroyed may have turned true after FetchListener posted this task, so it is
            // checked again so that no ad is created after destroy() has run.
            if (adapter.destroyed) return;

            // Stored on the adapter before loadAd so isReady(), show() and destroy() can reach it;
            // isReady() stays false until the SDK finishes loading.
            adapter.rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(context, fetchedAd.placementId);
            FanRewardedListener adListener = new FanRewardedListener(adapter, context, callback);
            RewardedVideoAd videoAd = adapter.rewardedVideoAd;
            videoAd.loadAd(
                    videoAd.buildLoadAdConfig()
                            .withAdListener(adListener)
                            .withBid(fetchedAd.bid)
                            .build());
        } catch (Throwable e) {
            // Failures while creating or loading are reported with code 1, the same way load()
            // reports its own exceptions, and are also sent to ErrorReporter.
            if (callback != null) {
                callback.onAdError(context, new AdError2(
                        ErrorMessages.build(e, new StringBuilder("FanVideo:load exception, please check log ")),
                        1));
            }
            ErrorReporter.report(e);
        }
    }
}
