/*
 * Adapts a VK interstitial ad to the mediation InterstitialLoader contract. load checks its inputs
 * and mute support, builds an InterstitialAd for the slot, and attaches a listener that sets the
 * loaded flag and forwards ad events to an AdEventListener. isReady and show read that flag, and
 * show clears it, so each loaded ad is shown at most once. AdManager is attached to the activity
 * before showing and detached on dismiss, on a failed show, or when show throws. destroy, isReady
 * and show synchronize on the adapter.
 */
package ads.vk;

import logging.Log2;
import core.NativeAdCallback;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import adcheck.AdmobConfig;

import app.join.AdLog;

import adrequest.AdConfig;
import adrequest.AdInfo;
import adrequest.AdRequest2;

import ads.ui.AdErrorCode;

import callbacks.InterstitialCallbacks.AdEventListener;

import display.AdManager;

import errors.AdError2;

import loaderrors.VkError;

import mediation.InterstitialLoader;
import mediation.MediationAdapter.AdLoadListener;

import app.text.StringUtils;

import vkads.InterstitialAd;

public class InterstitialAdapter extends InterstitialLoader {

    public String slotId;
    public InterstitialAd interstitial;
    /**
     * Set true by the ad's onLoad callback and cleared by load and by a successful show.
     */
    public boolean loaded = false;

    @Override
    public final String describe() {
        return StringUtils.appendTo(slotId, new StringBuilder("VKInterstitial@"));
    }

    @Override
    public final synchronized void destroy(Activity activity) {
        try {
            if (interstitial != null) {
                // Dropping the listener before destroy detaches the adapter's callbacks from the
                // released ad.
                interstitial.listener = null;
                interstitial.destroy();
                interstitial = null;
            }

            Log2 logger = Log2.getInstance();
            logger.debug("VKInterstitial:destroy");
        } catch (Throwable e) {
            Log2 logger = Log2.getInstance();
            logger.error(e);
        }
    }

    @Override
    public final synchronized boolean isReady() {
        // Needs both a live ad object and a completed load; this is false after destroy, after a
        // show, and while a new load is pending.
        return interstitial != null && loaded;
    }

    @Override
    public final synchronized void show(FragmentActivity activity, NativeAdCallback callback) {
        // The callback receives one result per call, true only when show returned without
        // throwing.
        boolean result = false;
        try {
            if (interstitial != null && loaded) {
                // Attaching before show lets the dismiss and failed-to-show callbacks detach it
                // later.
                AdManager.getInstance().attach(activity);
                interstitial.show();
                // Clearing the flag right after showing blocks a second show of the same ad until
                // another load completes.
                loaded = false;
                result = true;
            }
        }catch (Throwable error){
            error.printStackTrace();
            // If attach or show throws, the attachment is undone here and the callback gets false.
            AdManager.getInstance().detach(activity);
        }
        callback.onResult(result);
    }

    @Override
    public final void load(final Activity activity, AdRequest2 request, AdLoadListener listener) {
        AdLog.log("VKInterstitial:load");
        if (activity == null || request == null || request.config == null || listener == null) {
            if (listener != null) {
                AdError2 error = new AdError2("VKInterstitial:Please check params is right.", 1);
                ((AdEventListener) listener).onError(activity, error);
            } else {
                throw new IllegalArgumentException("VKInterstitial:Please check MediationListener is right.");
            }
            return;
        }

        // When AdmobConfig reports mute as unsupported for this activity, loading is refused with
        // an error before any ad object is created.
        if (AdmobConfig.isMuteUnsupported(activity)){
            AdError2 error = new AdError2("VKInterstitial:not support mute!", 1);
            ((AdEventListener) listener).onError(activity, error);
            return;
        }

        AdapterRegistry.initialize();

        AdConfig serverData = request.config;

        try {
            // Reset before creating the new ad, so isReady cannot report an earlier ad as loaded
            // while this one loads.
            loaded = false;
            slotId = (String) serverData.slotId;

            interstitial = new InterstitialAd(Integer.parseInt(slotId), activity.getApplicationContext());

            final AdEventListener adListener = (AdEventListener) listener;
            // The activity must be a FragmentActivity; other types throw here and end in the
            // catch's onError.
            final FragmentActivity fragmentActivity = (FragmentActivity) activity;

            interstitial.listener = new InterstitialAd.InterstitialAdListener() {

                @Override
                public void onLoad(InterstitialAd ad) {
                    if (adListener != null) {
                        // adListener is the listener checked non-null at the start of load, so
                        // this branch runs on every onLoad.
                        loaded = true;
                        AdInfo info = new AdInfo("VK", "I", slotId);
                        // No view is passed for an interstitial; the tags are "VK" and "I" with
                        // the slot id.
                        adListener.onLoad(fragmentActivity, null, info);
                    }

                    AdLog.log("VKInterstitial:onLoad");
                }

                @Override
                public void onNoAd(VkError error, InterstitialAd ad) {
                    if (adListener != null) {
                        adListener.onError(fragmentActivity, new AdError2("VKInterstitial:onNoAd errorCode:" + ((AdErrorCode) error).code + " " + ((AdErrorCode) error).message, 1));
                    }
                    Log2 logger = Log2.getInstance();
                    logger.debug("VKInterstitial:onNoAd errorCode:" + ((AdErrorCode) error).code + " " + ((AdErrorCode) error).message);

                }

                @Override
                public void onDisplay(InterstitialAd interstitialAd) {
                    Log2 logger = Log2.getInstance();
                    logger.debug("VKInterstitial:onDisplay");
                    if (adListener != null) {
                        adListener.onDisplay(fragmentActivity);
                    }
                }

                @Override
                public void onDismiss(InterstitialAd interstitialAd) {
                    // Detaching on dismiss balances the attach made in show.
                    AdManager.getInstance().detach(fragmentActivity);
                    if (adListener != null) {
                        adListener.onDismiss(fragmentActivity);
                    }
                    AdLog.log("VKInterstitial:onDismiss");
                }

                @Override
                public void onVideoCompleted(InterstitialAd interstitialAd) {
                    // Video completion is only logged, not forwarded to the listener.
                    AdLog.log("VKInterstitial:onVideoCompleted");
                }

                @Override
                public void onClick(InterstitialAd interstitialAd) {
                    if (adListener != null) {
                        AdInfo info = new AdInfo("VK", "I", slotId);
                        adListener.onClick(fragmentActivity, info);
                    }
                    AdLog.log("VKInterstitial:onClick");
                }

                @Override
                public void onFailedToShow(InterstitialAd interstitialAd) {
                    // A failed show detaches and is forwarded as onDismiss, so the caller gets the
                    // same end-of-show signal as after a normal close.
                    AdManager.getInstance().detach(fragmentActivity);
                    if (adListener != null) {
                        adListener.onDismiss(fragmentActivity);
                    }
                    AdLog.log("VKInterstitial:onFailedToShow");
                }
            };

            interstitial.load();
        } catch (Throwable e) {
            // Any setup failure, such as a bad slot id or a wrong activity type, is reported once
            // through onError.
            AdError2 error = new AdError2("VKInterstitial:load exception, please check log", 1);
            ((AdEventListener) listener).onError(activity, error);
            Log2 logger = Log2.getInstance();
            logger.error(e);
        }
    }
}
