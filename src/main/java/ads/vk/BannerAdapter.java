/*
 * Adapts a VK banner ad to the mediation AdAdapter contract. load checks its inputs, builds a
 * BannerAd from the request's slot id and a shared refresh setting, and forwards the banner's
 * load, no-ad, show and click events to the caller's listener as AdListener2 calls. destroy
 * detaches the listener and releases the banner, while pause and resume do nothing. slotId is set
 * only by load, so describe reports a slot only after a load has run.
 */
package ads.vk;

import logging.Log2;

import android.app.Activity;
import android.content.Context;

import app.join.AdLog;

import adrequest.AdConfig;
import adrequest.AdInfo;
import adrequest.AdRequest2;

import ads.ui.AdErrorCode;

import callbacks.AdCallbacks.AdListener2;

import config.ShareConfig;

import errors.AdError2;

import loaderrors.VkError;

import mediation.AdAdapter;
import mediation.MediationAdapter.AdLoadListener;

import share.BaseShareActivity;

import app.text.StringUtils;

import vkads.BannerAd;

public class BannerAdapter extends AdAdapter {

    /**
     * Set by load and cleared by destroy; null before the first load and after destroy.
     */
    public BannerAd banner;
    public String slotId;
    public AdConfig serverData;

    /**
     * Prefixes the slot id with "VKBanner@" to identify this adapter instance.
     */
    @Override
    public final String describe() {
        return StringUtils.appendTo(slotId, new StringBuilder("VKBanner@"));
    }

    @Override
    public final void pause() {}

    @Override
    public final void resume() {}

    @Override
    public final void destroy(final Activity activity) {
        try {
            if (banner != null) {
                // The listener is cleared first, so the adapter's callbacks are no longer attached
                // when the banner is destroyed.
                banner.setListener(null);
                banner.destroy();
                banner = null;
            }

            Log2 logger = Log2.getInstance();
            logger.debug("VKBanner:destroy");
        } catch (Throwable e) {
            Log2 logger = Log2.getInstance();
            logger.error(e);
        }
    }

    @Override
    public final void load(final Activity activity, AdRequest2 request, AdLoadListener listener) {
        AdLog.log("VKBanner:load");
        // With a listener present, bad inputs are reported through onError; with no listener there
        // is nowhere to report, so it throws instead. The listener is cast to AdListener2, so
        // another listener type fails with ClassCastException here.
        if (activity == null || request == null || request.config ==null || listener == null) {
            if (listener != null) {
                AdError2 error = new AdError2("VKBanner:Please check params is right.", 1);
                ((AdListener2) listener).onError(activity, error);
            } else {
                throw new IllegalArgumentException("VKBanner:Please check MediationListener is right.");
            }
            return;
        }

        AdapterRegistry.initialize();

        serverData = request.config;

        final Context appContext = activity.getApplicationContext();
        try {
            // The slot id must parse as an int below; a value such as "abc" makes parseInt throw,
            // and the catch turns that into an onError call.
            slotId = (String) serverData.slotId;

            banner = new BannerAd(activity.getApplicationContext());
            // Auto-refresh is read from shared config under "vk_b_refresh", defaulting to true.
            banner.setRefreshAd(ShareConfig.getBoolean(appContext, "vk_b_refresh", true));
            banner.setSlotId(Integer.parseInt(slotId));

            final AdListener2 adListener = (AdListener2) listener;
            // The activity must be a BaseShareActivity; any other type throws ClassCastException,
            // which the catch below reports through onError.
            final BaseShareActivity shareActivity = (BaseShareActivity) activity;

            banner.setListener(new BannerAd.BannerAdListener() {

                @Override
                public void onLoad(BannerAd banner) {
                    if (adListener != null) {
                        // AdInfo is built from the fixed tags "VK" and "B" plus this slot id, the
                        // same as in onClick.
                        AdInfo info = new AdInfo("VK", "B", slotId);
                        adListener.onLoad(shareActivity, banner, info);
                    }
                    AdLog.log("VKBanner:onLoad");
                }

                @Override
                public void onNoAd(VkError error, BannerAd banner) {
                    if (adListener != null) {
                        // The error is cast to AdErrorCode to read its code and message; the same
                        // text goes to the listener and to the log.
                        adListener.onError(appContext, new AdError2("VKBanner:onNoAd errorCode:" + ((AdErrorCode) error).code + " " + ((AdErrorCode) error).message, 1));
                    }
                    Log2 logger = Log2.getInstance();
                    logger.debug("VKBanner:onNoAd errorCode:" + ((AdErrorCode) error).code + " " + ((AdErrorCode) error).message);
                }

                @Override
                public void onShow(BannerAd banner) {
                    if (adListener != null) {
                        adListener.onShow(appContext);
                    }
                    AdLog.log("VKBanner:onShow");
                }

                @Override
                public void onClick(BannerAd banner) {
                    if (adListener != null) {
                        AdInfo info = new AdInfo("VK", "B", slotId);
                        adListener.onClick(appContext, info);
                    }
                    AdLog.log("VKBanner:onClick");
                }
            });
            // Loading starts only after the listener is attached, so the onLoad or onNoAd result
            // has a receiver.
            banner.load();
        } catch (Throwable e) {
            // Any exception during setup or load start is reported once through onError with the
            // application context.
            AdError2 error = new AdError2("VKBanner:load exception, please check log", 1);
            ((AdListener2) listener).onError(appContext, error);
            Log2 logger = Log2.getInstance();
            logger.error(e);
        }
    }
}
