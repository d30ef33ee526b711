/*
 * Wraps a VkBanner native ad as an AdBanner. load checks its inputs, reads layout overrides from
 * the request's Bundle, creates the ad for a numeric slot id and installs a listener before
 * calling load(). When onLoad fires, the listener builds a view from the native data: title,
 * description, call-to-action and a MediaView. It registers the clickable views, wraps the view in
 * a root layout and hands it to the AdListener2; no-ad, blank text or an exception becomes
 * onAdLoadFailed. destroy and the view-building step both lock the adapter, so once destroy has
 * cleared bannerAd, a later onLoad reports failure.
 */
package ads.vk;

import logging.Log2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ads.ui.AdErrorCode;

import mediation.AdListener2;

import adapter.AdAdapter.AdLoadListener;
import adapter.AdBanner;

import share.BaseShareActivity;

import errors.AdError2;

import vk.view.VkBanner;

import request.AdConfig;
import request.AdInfo;
import request.AdRequest2;

import app.text.StringUtils;

import app.join.AdLog;

import remoteconfig.ServerOrderConfig;

import nativeads.NativeAdData;
import nativeads.NativeBannerData;

import sdk.SdkError;

import adviews.MediaView;

import pdf.scanner.scannerapp.free.pdfscanner.R;

public class VkNativeBannerAdapter extends AdBanner {

    /**
     * Copied from adConfig.adId on each load; it names the log tag and goes into every AdInfo this
     * adapter reports.
     */
    public String slotId;
    public VkBanner bannerAd;
    public AdConfig loadParams;

    /**
     * Per-load defaults: a Bundle without a key resets the field to the constant given here, not
     * to the previous load's value, while a null Bundle leaves earlier values in place.
     */
    public int adChoicesPosition = 0;
    public int layoutId = 2131558490;
    public int rootLayoutId = 2131558491;

    @Override
    public final synchronized void destroy(Activity activity) {
        try {
            if (bannerAd != null) {
                bannerAd.listener = null;
                bannerAd = null;
            }
        } catch (Throwable e) {
            Log2.getInstance().logException(e);
        }
    }

    @Override
    public final String getLogTag() {
        StringBuilder builder = new StringBuilder("VKNativeBanner@");
        return StringUtils.appendValue(slotId, builder);
    }

    @Override
    public final void load(Activity activity, AdRequest2 adRequest, AdLoadListener adLoadListener) {
        AdLog.info("VKNativeBanner:load");
        // Only a null listener throws, since there is nobody to report to; any other missing input
        // gives one onAdLoadFailed with code 1 and returns before an ad exists. The listener must
        // be an AdListener2 for these casts.
        if (activity == null || adRequest == null || adRequest.adConfig == null || adLoadListener == null) {
            if (adLoadListener == null) {
                throw new IllegalArgumentException("VKNativeBanner:Please check MediationListener is right.");
            }
            final String message = "VKNativeBanner:Please check params is right.";
            ((AdListener2) adLoadListener).onAdLoadFailed(activity, new AdError2(message, 1));
            return;
        }

        AdPaidEventLogger.init();

        try {
            loadParams = adRequest.adConfig;
            if (loadParams.params != null) {
                layoutId = ((Bundle) loadParams.params).getInt("layout_id", 2131558490);
                adChoicesPosition = ((Bundle) loadParams.params).getInt("ad_choices_position", 0);
                rootLayoutId = ((Bundle) loadParams.params).getInt("root_layout_id", 2131558491);
            }
            // adId must be a decimal string: "12345" parses to 12345, while "abc" throws
            // NumberFormatException, which the catch at the end turns into the load exception
            // failure.
            slotId = (String) loadParams.adId;
            Context context = activity.getApplicationContext();

            // The ad gets the application context; the activity is used only for inflating views
            // and reporting.
            bannerAd = new VkBanner(Integer.parseInt(slotId), context);
            bannerAd.options.refreshRate = 0;
            bannerAd.options.settings.timeout = 0;
            bannerAd.adChoicesPosition = adChoicesPosition;
            // The activity must be a BaseShareActivity; any other type throws ClassCastException
            // here and ends in the load exception failure.
            final BaseShareActivity shareActivity = (BaseShareActivity) activity;
            final AdListener2 listener = (AdListener2) adLoadListener;
            bannerAd.listener = new VkBanner.Listener() {
                @Override
                public void onClick(VkBanner vkBanner) {

                }

                @Override
                public void onLoad(NativeBannerData nativeBannerData, VkBanner vkBanner) {
                    View contentView = null;
                    // Same lock as destroy; the bannerAd check inside keeps a destroyed adapter
                    // from registering views.
                    synchronized (VkNativeBannerAdapter.this) {
                        if (bannerAd != null) {
                            try {
                                NativeAdData nativeData = null;
                                if (bannerAd.nativeAd != null) {
                                    nativeData = bannerAd.nativeAd.getNativeData();
                                }
                                // Null title or description becomes an empty string before
                                // joining, so a null title with description "Scan now" checks
                                // "Scan now". When the joined text is judged blank, no view is
                                // built, contentView stays null and getAdView failed is reported
                                // below.
                                if (ServerOrderConfig.isBlank((nativeData.title == null ? "" : nativeData.title) + (nativeData.description == null ? "" : nativeData.description))) { //为空不进行展示;
                                } else {
                                    View view = LayoutInflater.from(shareActivity).inflate(layoutId, null);

                                    TextView titleTextView = view.findViewById(R.id.tv_title);
                                    TextView descTextView = view.findViewById(R.id.tv_con);
                                    Button ctaTextView = view.findViewById(R.id.bt_install);
                                    ((ImageView) view.findViewById(R.id.img_icon)).setVisibility(View.GONE);
                                    LinearLayout mediaInfoLayout = view.findViewById(R.id.nativeBanner_layo);
                                    mediaInfoLayout.setVisibility(View.VISIBLE);

                                    titleTextView.setText(nativeData.title);
                                    descTextView.setText(nativeData.description);
                                    ctaTextView.setText(nativeData.ctaText);

                                    MediaView mediaView = new MediaView(shareActivity);
                                    int size = shareActivity.getResources().getDimensionPixelSize(2131165268);
                                    mediaInfoLayout.addView(mediaView, new LinearLayout.LayoutParams(size, size));

                                    // Title, description, button and media view are the four views
                                    // registered as the ad's clickable areas.
                                    ArrayList<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(titleTextView);
                                    clickableViews.add(descTextView);
                                    clickableViews.add(ctaTextView);
                                    clickableViews.add(mediaView);

                                    bannerAd.registerViews(view, clickableViews);

                                    // The filled view is nested in the native_ad_layout container
                                    // of a second layout, and that outer root is what the listener
                                    // receives.
                                    View rootView = LayoutInflater.from(shareActivity).inflate(rootLayoutId, null);
                                    LinearLayout container = rootView.findViewById(R.id.native_ad_layout);
                                    container.addView(view);
                                    contentView = rootView;
                                }
                            } catch (Throwable e) {
                                Log2.getInstance().logException(e);
                            }
                        }
                    }
                    // Reporting happens after the synchronized block ends, so listener code runs
                    // without the adapter lock held.
                    if (listener != null) {
                        if (contentView != null) {
                            listener.onAdLoaded(shareActivity, contentView, new AdInfo("VK", "NB", slotId));
                            Log2.getInstance().log("VKNativeBanner:onLoad");
                        } else {
                            listener.onAdLoadFailed(shareActivity, new AdError2("VKNativeBanner:getAdView failed", 1));
                        }
                    }
                }

                @Override
                public void onClick(View view, VkBanner vkBanner) {
                    Log2.getInstance().log("VKNativeBanner:onClick");
                    if(listener != null) {
                        AdInfo riskError = new AdInfo("VK", "NB", slotId);
                        listener.onAdClicked(shareActivity, riskError);
                    }
                }

                @Override
                public void onNoAd(SdkError sdkError, VkBanner vkBanner) {
                    if (listener != null) {
                        // sdkError is cast to AdErrorCode to read its code and message; the same
                        // text goes to the listener and to the log.
                        listener.onAdLoadFailed(shareActivity, new AdError2("VKNativeBanner:onNoAd errorCode:" + ((AdErrorCode) sdkError).code + " " + ((AdErrorCode) sdkError).message, 1));
                    }
                    Log2.getInstance().log("VKNativeBanner:onNoAd errorCode:" + ((AdErrorCode) sdkError).code + " " + ((AdErrorCode) sdkError).message);
                }

                @Override
                public void onShow(VkBanner vkBanner) {
                    Log2.getInstance().log("VKNativeBanner:onShow");
                    if (listener != null) {
                        listener.onAdShown(shareActivity);
                    }
                }

                @Override
                public void onVideoPlay(VkBanner vkBanner) {
                    // Video progress events are logged only, not forwarded.
                    AdLog.info("VKNativeBanner:onVideoPlay");
                }

                @Override
                public void onVideoPause(VkBanner vkBanner) {
                    AdLog.info("VKNativeBanner:onVideoPause");
                }

                @Override
                public void onVideoComplete(VkBanner vkBanner) {
                    AdLog.info("VKNativeBanner:onVideoComplete");
                }
            };
            bannerAd.load();
        } catch (Throwable e) {
            ((AdListener2) adLoadListener).onAdLoadFailed(activity, new AdError2("VKNativeBanner:load exception, please check log", 1));
            // Any throwable during setup, such as a bad slot id or wrong activity type, has just
            // been reported as a failure and is logged here.
            Log2.getInstance().logException(e);
        }
    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onPause() {

    }
}
