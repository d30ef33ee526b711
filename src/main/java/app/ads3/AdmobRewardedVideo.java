/*
 * Wraps a rewarded video ad for the mediation layer. load checks its arguments and reads the
 * child-directed, common-config and skip-init flags from the config extras. It then starts the ad
 * SDK init through AdPaidEventLogger with an InitCallback, whose UI-thread runnable fills adId and
 * isNonPersonalized and calls RewardedAd.load. isLoaded and show work only while rewardedAd holds
 * an ad, and destroy clears it. The listener kept by load is the one that later receives the
 * reward from show.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import common.AdManager;
import config.AdConfig;
import config.AdRequest2;
import crash.ErrorReporter;
import errors.AdError2;
import events.AdEventListener;
import logging.Log2;
import mediation.AdCloseHandler;
import mediation.AdVideo;
import app.text.StringUtils;
import app.join.AdLog;

public class AdmobRewardedVideo extends AdVideo {

    public AdConfig adConfig;
    public AdEventListener listener;
    public String adId;
    public RewardedAd rewardedAd;
    FullScreenContentCallback fullScreenContentCallback;
    public boolean isNonPersonalized = false;

    public String commonConfig;
    public boolean isForChild;
    public boolean skipInit;

    @Override
    public final void destroy(Activity activity) {
        try {
            if (rewardedAd != null) {
                // The content callback is detached before the reference is dropped, so the ad no
                // longer delivers full-screen events to this object.
                rewardedAd.setFullScreenContentCallback(null);
                rewardedAd = null;
            }
            Log2.getInstance().getClass();
            Log2.log("AdmobVideo:destroy");
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public final String getName() {
        return StringUtils.join(this.adId, new StringBuilder("AdmobVideo@"));
    }

    @Override
    public final void load(Activity activity, AdRequest2 adRequestDto, AdCloseHandler.AdLoadListener adLoadListener) {
        AdLog.info("AdmobVideo:load");
        // The listener must be an AdEventListener, because both the failure report and the stored
        // listener are cast to that type.
        if (activity == null || adRequestDto == null || adRequestDto.adConfig == null || adLoadListener == null) {
            // With no listener there is nobody to report the failure to, so this is the only case
            // that throws.
            if (adLoadListener == null) {
                throw new IllegalArgumentException("AdmobVideo:Please check MediationListener is right.");
            }
            ((AdEventListener) adLoadListener).onAdLoadFailed(activity, new AdError2("AdmobVideo:Please check params is right.", 1));
            return;
        }
        AdEventListener adEventListener = (AdEventListener) adLoadListener;
        this.listener = adEventListener;
        AdConfig adConfig = adRequestDto.adConfig;
        this.adConfig = adConfig;
        Bundle bundle = (Bundle) adConfig.extras;
        // Without extras the flags keep their earlier values: false, null and false on a first
        // load, or whatever a previous load set.
        if (bundle != null) {
            this.isForChild = bundle.getBoolean("ad_for_child");
            // A missing key yields an empty string instead of null.
            this.commonConfig = ((Bundle) this.adConfig.extras).getString("common_config", "");
            this.skipInit = ((Bundle) this.adConfig.extras).getBoolean("skip_init");
        }
        // Child-directed setup runs before initAdmob, so it is in place before the SDK
        // initializes.
        if (this.isForChild) {
            AdPaidEventLogger.initForChild();
        }
        this.adConfig.getClass();
        // The activity must be a FragmentActivity, since InitCallback uses it to return to the UI
        // thread.
        FragmentActivity activity2 = (FragmentActivity) activity;
        AdPaidEventLogger.initAdmob(activity, this.skipInit, new InitCallback(this, activity2, adEventListener));
    }

    @Override // mediation.AdVideo
    public final synchronized boolean isLoaded() {
        return this.rewardedAd != null;
    }

    @Override // mediation.AdVideo
    public final synchronized boolean show(Activity activity) {
        try {
            if (this.rewardedAd != null) {
                // The show is reported to AdManager only for personalized ads.
                if (!this.isNonPersonalized) {
                    AdManager.getInstance().onAdShow(activity);
                }
                // The reward is reported with the application context, not the activity.
                Context context = activity.getApplicationContext();
                this.rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override // com.google.android.gms.ads.OnUserEarnedRewardListener
                    public final void onUserEarnedReward(RewardItem rewardItem) {
                        Log2.getInstance().getClass();
                        Log2.log("AdmobVideo:onRewarded");
                        // The listener is read when the reward arrives, so a listener replaced by
                        // a later load receives it.
                        AdEventListener adEventListener = AdmobRewardedVideo.this.listener;
                        if (adEventListener != null) {
                            adEventListener.onAdRewarded(context);
                        }
                    }
                });
                // true means the ad was shown, not that the user earned the reward.
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
