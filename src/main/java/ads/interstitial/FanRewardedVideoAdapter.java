/*
 * Rewarded-video adapter that checks a load request, fetches a bid for the configured placement
 * through AdFetcher, and later shows the resulting ad. load() only starts the work: FetchListener
 * gets the bid result and hops to the UI thread, then LoadAdTask creates rewardedVideoAd and
 * attaches a FanRewardedListener that reports to listener. isReady() and show() depend on that ad
 * having finished loading. destroy() sets destroyed, which FetchListener and LoadAdTask check so
 * late results are dropped, and it clears the ad and listener.
 */
package ads.interstitial;

import reporting.ErrorReporter;

import utils.PackageUtils;

import app.text.StringUtils;

import logging.Log2;

import errors.AdError2;

import app.format.ErrorMessages;

import app.join.AdLog;

import settings.AdmobConfig;

import model.AdConfig;

import model.AdRequest2;

import mediation.AdEventListener;

import base.AdCloseHandler;

import base.AdVideo;

import manager.AdManager;

import bidding.AdFetchConfig;

import bidding.AdFetcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.RewardedVideoAd;

public class FanRewardedVideoAdapter extends AdVideo {
    /**
     * Set from the load listener in load(), read later by ErrorTask and LoadAdTask on the UI
     * thread, and nulled by destroy().
     */
    public AdEventListener listener;
    public String placementId;
    public com.facebook.ads.RewardedVideoAd rewardedVideoAd;
    public AdConfig adConfig;
    /**
     * Only ever set to true in the shown code, so after destroy() this instance ignores every
     * fetch result that arrives.
     */
    public boolean destroyed;

    @Override
    public final String getTag() {
        StringBuilder builder = new StringBuilder("FanVideo@");
        return StringUtils.concat(placementId, builder);
    }

    @Override
    public final void load(final Activity activity, AdRequest2 request, AdCloseHandler.AdLoadListener loadListener) {
        Context context = activity.getApplicationContext();
        AdLog.log("FanVideo:load");

        this.listener = (AdEventListener) loadListener;

        // A missing context, request, config or load listener ends the load; only a missing
        // listener throws, since there is nobody to report to, and the other cases report an
        // AdError2 with code 1.
        if (context == null || request == null || request.config == null || loadListener == null) {
            if (loadListener == null) {
                throw new IllegalArgumentException("FanVideo:Please check MediationListener is right.");
            }

            ((AdEventListener) loadListener).onAdError(context,
                    new AdError2("FanVideo:Please check params is right.", 1));
            return;
        } else if (!PackageUtils.isPackageInstalled(context)) {
            if (this.listener != null) {
                this.listener.onAdError(context,
                        new AdError2("FanVideo:Facebook client not install.", 1));
            }
            return;
        } else if (AdmobConfig.isMuteNotSupported(context)) {
            if (this.listener != null) {
                this.listener.onAdError(context,
                        new AdError2("FanVideo:not support mute.", 1));
            }
            return;
        } else {
            adConfig = request.config;
            Bundle extras = (Bundle) adConfig.extras;
            // Requests whose extras set ad_for_child to true are refused; a missing key reads as
            // false, so such requests go on to fetch.
            if (extras != null && extras.getBoolean("ad_for_child")) {
                if (listener != null) {
                    listener.onAdError(context, new AdError2(
                            "FanVideo:Facebook only serve users at least 13 years old.",
                            1));
                }
                return;
            } else {
                try {
                    placementId = (String) adConfig.placementId;

                    AdFetchConfig fetchConfig = AdFetchConfig.defaultConfig;

                    // The Activity must be a FragmentActivity; otherwise the ClassCastException is
                    // caught below and reported like any other load failure.
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    // Returns before any ad exists; the result arrives later through FetchListener
                    // on another path.
                    AdFetcher.fetch(context, placementId, fetchConfig,
                            new FetchListener(this, fragmentActivity, context));
                    return;
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onAdError(context, new AdError2(
                                ErrorMessages.build(e, new StringBuilder("FanVideo:load exception, please check log ")),
                                1));
                    }
                    ErrorReporter.report(e);
                    return;
                }
            }
        }
    }

    @Override
    public final boolean isReady() {
        // False until LoadAdTask has created the ad and the SDK reports it loaded, and false again
        // after destroy().
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public final boolean show(Activity activity) {
        try {
            if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                // AdManager is told about the show once the SDK call succeeds, and is told about
                // the close in FanRewardedListener.
                Context appContext = activity.getApplicationContext();
                // AdManager is told only when the SDK accepts the show; any exception is printed
                // and counts as not shown.
                boolean shown = rewardedVideoAd.show();
                if (shown) {
                    AdManager.getInstance().onShow(appContext);
                }
                return shown;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void destroy(Activity activity) {
        try {
            destroyed = true;
            // The SDK ad is destroyed before the reference is dropped, so a second destroy() skips
            // this and a later show() returns false.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
            listener = null;
            Log2 log = Log2.getInstance();
            activity.getApplicationContext();
            log.getClass();
            Log2.debug("FanVideo:destroy");
        } catch (Throwable e) {
            Log2 log = Log2.getInstance();
            activity.getApplicationContext();
            log.getClass();
            Log2.error(e);
        }
    }
}
