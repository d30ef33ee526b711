/*
 * Drives a VkRewardedAd through load, show and destroy for an AdEventListener. load rejects bad
 * input and activities that fail the mute check, releases any earlier ad, and creates a new one
 * for a numeric slot id. Its listener forwards load, display, reward, click and close events. The
 * loaded flag links the steps: onLoad sets it, isReady requires it with a live ad, and show clears
 * it after one display, so each load allows one show. Dismissal and failure to show both mark the
 * ad dismissed in AdManager and report it closed.
 */
package ads.vk;

import logging.Log2;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import ads.ui.AdErrorCode;

import admob.AdmobConfig;

import mediation.AdEventListener;

import adapter.AdAdapter.AdLoadListener;
import adapter.AdVideo;

import rewarded.VkRewardedAd;
import rewarded.VkReward;

import errors.AdError2;

import request.AdConfig;
import request.AdInfo;
import request.AdRequest2;

import app.text.StringUtils;

import app.join.AdLog;

import sdk.SdkError;

import fullscreen.AdManager;

public class VkRewardedAdapter extends AdVideo {

    public String slotId;
    public VkRewardedAd rewardedAd;
    /**
     * True only between onLoad and the next show or load; read under the adapter lock by isReady
     * and show.
     */
    public boolean loaded = false;

    @Override
    public final synchronized void destroy(Activity activity) {
        try {
            if (rewardedAd != null) {
                rewardedAd.listener = null;
                rewardedAd.destroy();
                rewardedAd = null;
            }
            Log2.getInstance().log("VKVideo:destroy");
        } catch (Throwable e) {
            Log2.getInstance().logException(e);
        }
    }

    @Override
    public final String getLogTag() {
        StringBuilder builder = new StringBuilder("VKVideo@");
        return StringUtils.appendValue(slotId, builder);
    }

    @Override
    public final void load(Activity activity, AdRequest2 adRequest, AdLoadListener adLoadListener) {
        AdLog.info("VKVideo:load");
        // Only a null listener throws; other missing input becomes one onAdLoadFailed with code 1.
        if (activity == null || adRequest == null || adRequest.adConfig == null || adLoadListener == null) {
            if(adLoadListener == null) {
                throw new IllegalArgumentException("VKVideo:Please check MediationListener is right.");
            }
            final String message = "VKVideo:Please check params is right.";
            ((AdEventListener) adLoadListener).onAdLoadFailed(activity, new AdError2(message, 1));
            return;
        }

        // When isMuteUnsupported returns true for this activity, load fails at once and no ad is
        // created.
        if (AdmobConfig.isMuteUnsupported(activity)) {
            ((AdEventListener) adLoadListener).onAdLoadFailed(activity, new AdError2("VKVideo:not support mute!", 1));
            return;
        }
        AdPaidEventLogger.init();

        try {
            AdConfig loadParams = adRequest.adConfig;
            // adId must be an int string; a value such as "x1" throws inside the try and is
            // reported as the load exception.
            slotId = (String) loadParams.adId;
            // Reset first so a true left from an earlier load cannot make the new ad look ready.
            loaded = false;
            // An earlier ad has its listener cleared and is destroyed before the field is
            // replaced.
            if (rewardedAd != null) {
                rewardedAd.listener = null;
                rewardedAd.destroy();
            }

            rewardedAd = new VkRewardedAd(Integer.parseInt(slotId), activity.getApplicationContext());
            final AdEventListener listener = (AdEventListener) adLoadListener;
            // The activity must be a FragmentActivity; any other type throws ClassCastException
            // and is reported from the catch.
            final FragmentActivity fragmentActivity = (FragmentActivity) activity;
            rewardedAd.listener = new VkRewardedAd.Listener() {
                @Override
                public void onDismiss(VkRewardedAd vkRewardedAd) {
                    // Undoes the showing mark set in show before the listener hears onAdClosed.
                    AdManager.getInstance().markDismissed(fragmentActivity);
                    if (listener != null) {
                        listener.onAdClosed(fragmentActivity);
                    }
                    AdLog.info("VKVideo:onDismiss");
                }

                @Override
                public void onDisplay(VkRewardedAd vkRewardedAd) {
                    Log2.getInstance().log("VKVideo:onDisplay");
                    if (listener != null) {
                        listener.onAdShown(fragmentActivity);
                    }
                }

                @Override
                public void onLoad(VkRewardedAd vkRewardedAd) {
                    if (listener != null) {
                        loaded = true;
                        // A fullscreen ad has no view, so null is passed along with an AdInfo
                        // tagged "RV".
                        listener.onAdLoaded(fragmentActivity, null, new AdInfo("VK", "RV", slotId));
                    }
                    AdLog.info("VKVideo:onLoad");
                }

                @Override
                public void onNoAd(SdkError sdkError, VkRewardedAd vkRewardedAd) {
                    if (listener != null) {
                        listener.onAdLoadFailed(fragmentActivity, new AdError2("VKVideo:onNoAd errorCode:" + ((AdErrorCode) sdkError).code + " " + ((AdErrorCode) sdkError).message, 1));
                    }
                    Log2.getInstance().log("VKVideo:onNoAd errorCode:" + ((AdErrorCode) sdkError).code + " " + ((AdErrorCode) sdkError).message);
                }

                @Override
                public void onReward(VkReward vkReward, VkRewardedAd vkRewardedAd) {
                    Log2.getInstance().log("VKVideo:onReward");
                    if (listener != null) {
                        listener.onRewarded(fragmentActivity);
                    }
                }

                @Override
                public void onFailedToShow(VkRewardedAd vkRewardedAd) {
                    // A failed show is handled like a dismissal, so AdManager leaves the showing
                    // state and the listener still gets onAdClosed.
                    AdManager.getInstance().markDismissed(fragmentActivity);
                    if (listener != null) {
                        listener.onAdClosed(fragmentActivity);
                    }
                    AdLog.info("VKVideo:onFailedToShow");
                }

                @Override
                public void onClick(VkRewardedAd vkRewardedAd) {
                    if(listener != null) {
                        AdInfo riskError = new AdInfo("VK", "RV", slotId);
                        listener.onAdClicked(fragmentActivity, riskError);
                    }
                    AdLog.info("VKVideo:onClick");
                }
            };
            rewardedAd.load();
        } catch (Throwable e) {
            ((AdEventListener) adLoadListener).onAdLoadFailed(activity, new AdError2("VKVideo:load exception, please check log", 1));
            Log2.getInstance().logException(e);
        }

    }

    @Override
    public final synchronized boolean isReady() {
        return rewardedAd != null && loaded;
    }

    @Override
    public final synchronized boolean show(Activity activity) {
        try {
            if (rewardedAd != null && loaded) {
                // Marked as showing before show(), so a throw can be undone by markDismissed in
                // the catch.
                AdManager.getInstance().markShowing(activity);
                rewardedAd.show();
                // Cleared after one display; a second show for the same load returns false until
                // load runs again.
                loaded = false;
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdManager.getInstance().markDismissed(activity);
        }
        // Reached when no ad is loaded or when show() threw.
        return false;
    }
}
