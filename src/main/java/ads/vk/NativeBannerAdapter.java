/*
 * Loads a VK native ad and renders it as a banner-style view. load reads optional layout and
 * ad-choices settings from the request extras, creates a NativeAdView for the slot, and attaches a
 * listener. On the ad's onLoad it inflates the item layout, fills title, description and
 * call-to-action, adds an icon view, registers the clickable views and wraps everything in a root
 * layout. The finished view goes to an AdListener2, or an error if no view was built. Rendering
 * and destroy synchronize on the adapter, so a destroy that clears nativeAd first makes a later
 * onLoad report an error instead of a view.
 */
package ads.vk;

import logging.Log2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.join.AdLog;

import adrequest.AdConfig;
import adrequest.AdInfo;
import adrequest.AdRequest2;

import ads.ui.AdErrorCode;
import adsdk.NativeAdEngine;
import adsdk.NativeAdSettings;

import adviews.AdIconView;

import callbacks.AdCallbacks.AdListener2;

import config.ShareConfig;

import errors.AdError2;

import mediation.AdAdapter;
import mediation.MediationAdapter.AdLoadListener;

import nativedata.NativeAdData;

import share.BaseShareActivity;

import app.text.StringUtils;

import vknative.NativeAdView;

public class NativeBannerAdapter extends AdAdapter {

    public String slotId;
    public NativeAdView nativeAd;

    public AdConfig serverData;
    /**
     * Passed to the native ad object on each load; 0 unless extras supply "ad_choices_position".
     */
    public int adChoicesPosition = 0;

    /**
     * Item and root layouts used when rendering; load can override both from the "layout_id" and
     * "root_layout_id" extras.
     */
    public int layoutId = R.layout.native_layout_2;
    public int rootLayoutId = R.layout.native_ad_root;

    @Override
    public final String describe() {
        return StringUtils.appendTo(slotId, new StringBuilder("VKNativeBanner@"));
    }

    @Override
    public final void pause() {}

    @Override
    public final void resume() {}

    @Override
    public final synchronized void destroy(final Activity activity) {
        try {
            if (nativeAd != null) {
                // Clearing nativeAd under the lock means an onLoad that takes the lock afterwards
                // skips rendering and reports "getAdView failed".
                nativeAd.listener = null;
                nativeAd = null;
            }
        } catch (Throwable e) {
            Log2 logger = Log2.getInstance();
            logger.error(e);
        }
    }

    @Override
    public final void load(final Activity activity, AdRequest2 request, AdLoadListener listener) {
        AdLog.log("VKNativeBanner:load");
        if (activity == null || request == null || request.config == null || listener == null) {
            if (listener != null) {
                AdError2 error = new AdError2("VKNativeBanner:Please check params is right.", 1);
                ((AdListener2) listener).onError(activity, error);
            } else {
                throw new IllegalArgumentException("VKNativeBanner:Please check MediationListener is right.");
            }
            return;
        }

        AdapterRegistry.initialize();

        try {
            serverData = request.config;

            // Extras are optional; when present, each setting falls back to its default if its key
            // is missing, and when absent the values from any earlier load are kept.
            final Bundle extras = (Bundle) serverData.extras;
            if (extras != null) {
                layoutId = extras.getInt("layout_id", R.layout.native_layout_2);
                adChoicesPosition = ((Bundle) serverData.extras).getInt("ad_choices_position", 0);
                rootLayoutId = ((Bundle) serverData.extras).getInt("root_layout_id", R.layout.native_ad_root);
            }

            slotId = (String) serverData.slotId;

            // A non-numeric slot id makes parseInt throw, which ends in the catch's onError.
            nativeAd = new NativeAdView(Integer.parseInt(slotId), activity.getApplicationContext());
            NativeAdSettings settings = nativeAd.settings;
            settings.type = 1;
            settings.options.type = 1;

            nativeAd.adChoicesPosition = adChoicesPosition;

            // The activity must be a BaseShareActivity; another type throws here and is reported
            // by the catch.
            final BaseShareActivity shareActivity = (BaseShareActivity) activity;
            final AdListener2 adListener = (AdListener2) listener;
            nativeAd.listener = new NativeAdView.Listener() {
                @Override
                public void onLoad(NativeAdData data) {

                    View adView = null;
                    // Rendering holds the adapter lock, so destroy cannot clear nativeAd partway
                    // through building the view.
                    synchronized (NativeBannerAdapter.this) {
                        if (nativeAd != null) {
                            try {
                                NativeAdEngine engine = nativeAd.engine;
                                // When the engine is null, adData is null and the next line
                                // throws; the catch logs it, adView stays null, and the listener
                                // then gets onError.
                                NativeAdData adData = engine == null ? null : engine.getData();
                                // A view is built only when ShareConfig.isBlank rejects the joined
                                // title and description, with each null part counted as empty
                                // text.
                                if (!ShareConfig.isBlank((adData.title == null ? "" : adData.title) + (adData.description == null ? "" : adData.description))) {

                                    View internalAdView = LayoutInflater.from(shareActivity).inflate(layoutId, null);
                                    TextView title = (TextView) internalAdView.findViewById(R.id.text_ad_title);
                                    TextView desc = (TextView) internalAdView.findViewById(R.id.text_ad_desc);
                                    TextView action = (Button) internalAdView.findViewById(R.id.text_ad_action);

                                    ((ImageView) internalAdView.findViewById(R.id.adImg)).setVisibility(View.GONE);
                                    LinearLayout nadBadgeContainer = (LinearLayout) internalAdView.findViewById(R.id.ad_badge_container);
                                    nadBadgeContainer.setVisibility(View.VISIBLE);

                                    title.setText(adData.title);
                                    desc.setText(adData.description);
                                    action.setText(adData.ctaText);

                                    AdIconView badgeView = new AdIconView(activity);
                                    // The icon is added as a square whose side is the
                                    // ad_image_size dimension in pixels.
                                    int size = activity.getResources().getDimensionPixelSize(R.dimen.ad_image_size);
                                    nadBadgeContainer.addView(badgeView, new LinearLayout.LayoutParams(size, size));

                                    // Title, description, action button and icon are the views
                                    // passed to registerViews as clickable.
                                    ArrayList<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(title);
                                    clickableViews.add(desc);
                                    clickableViews.add(action);
                                    clickableViews.add(badgeView);

                                    nativeAd.registerViews(internalAdView, clickableViews);

                                    // The filled item goes into the root layout's ad_container,
                                    // and the root is the view the listener receives.
                                    View rootLayout = LayoutInflater.from(shareActivity).inflate(rootLayoutId, null);
                                    LinearLayout rootContainer = (LinearLayout) rootLayout.findViewById(R.id.ad_container);
                                    rootContainer.addView(internalAdView);
                                    adView = rootLayout;
                                }
                            } catch (Throwable e) {
                                Log2 logger = Log2.getInstance();
                                logger.error(e);
                            }
                        }
                    }
                    // The listener is called after the lock is released, so its callbacks do not
                    // run while holding the adapter lock.
                    if (adListener != null) {
                        if (adView != null){
                            adListener.onLoad(shareActivity, adView, new AdInfo("VK", "NB", slotId));
                            Log2 logger = Log2.getInstance();
                            logger.debug("VKNativeBanner:onLoad");
                        }else {
                            adListener.onError(shareActivity, new AdError2("VKNativeBanner:getAdView failed", 1));
                        }
                    }
                }

                @Override
                public void onNoAd(AdErrorCode errorCode) {
                    // The error arrives here already typed as AdErrorCode, so its code and message
                    // are read without a cast.
                    String errorMsg = errorCode.message;
                    int errorType = errorCode.code;
                    if (adListener != null) {
                        adListener.onError(shareActivity, new AdError2("VKNativeBanner:onNoAd errorCode:" + errorType + " " + errorMsg, 1));
                    }
                    Log2 logger = Log2.getInstance();
                    logger.debug("VKNativeBanner:onNoAd errorCode:" + errorType + " " + errorMsg);
                }

                @Override
                public void onClick() {
                    Log2 logger = Log2.getInstance();
                    logger.debug("VKNativeBanner:onClick");
                    if (adListener != null) {
                        AdInfo info = new AdInfo("VK", "NB", slotId);
                        adListener.onClick(shareActivity, info);
                    }
                }

                @Override
                public void onShow() {
                    Log2 logger = Log2.getInstance();
                    logger.debug("VKNativeBanner:onShow");
                    if (adListener != null) {
                        adListener.onShow(shareActivity);
                    }
                }
            };
            nativeAd.load();
        } catch (Throwable e) {
            // Setup failures are reported once through onError with the activity passed to load.
            AdError2 error = new AdError2("VKNativeBanner:load exception, please check log", 1);
            ((AdListener2) listener).onError(activity, error);
            Log2 logger = Log2.getInstance();
            logger.error(e);
        }
    }
}
