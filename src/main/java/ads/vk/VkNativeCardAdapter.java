/*
 * Wraps a VkBanner native ad as an AdCard for a MediationListener. load checks its inputs, applies
 * Bundle overrides, creates the ad for a numeric slot id and installs a listener. onLoad first
 * reports onAdReceived, then under the adapter lock builds the card: it fills the text, adds a
 * MediaView and an IconView in the choice slot, and registers five clickable views. The card is
 * refused, and onAdLoadFailed sent, when title plus description is blank, or for a video creative
 * when ban_video is set or the remote ban_native_video value is 1. destroy shares that lock and
 * clears cardAd, so a later build fails.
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

import mediation.MediationListener;

import adapter.AdAdapter.AdLoadListener;
import adapter.AdCard;

import errors.AdError2;

import vk.view.VkBanner;

import request.AdConfig;
import request.AdInfo;
import request.AdRequest2;

import app.text.StringUtils;

import app.join.AdLog;

import remoteconfig.ServerOrderConfig;

import nativeads.NativeBannerData;

import sdk.SdkError;

import adviews.IconView;
import adviews.MediaView;

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity;
import pdf.scanner.scannerapp.free.pdfscanner.R;

public class VkNativeCardAdapter extends AdCard {

    public String slotId;
    public VkBanner cardAd;
    public AdConfig loadParams;

    public int adChoicesPosition = 0;
    /**
     * Used when the Bundle has no layout_id key; adChoicesPosition likewise resets to 0 for a
     * missing key.
     */
    public int layoutId = 2131558492;
    /**
     * Read from the ban_video key; when true, a native ad with video is refused. Unlike the int
     * fields, a missing key keeps the value from the previous load.
     */
    public boolean videoEnabled = false;

    @Override
    public final synchronized void destroy(Activity activity) {
        try {
            if (cardAd != null) {
                cardAd.listener = null;
                cardAd = null;
            }
        } catch (Throwable e) {
            Log2.getInstance().logException(e);
        }
    }

    @Override
    public final String getLogTag() {
        StringBuilder builder = new StringBuilder("VKNativeCard@");
        return StringUtils.appendValue(slotId, builder);
    }

    @Override
    public final void load(Activity activity, AdRequest2 adRequest, AdLoadListener adLoadListener) {
        AdLog.info("VKNativeCard:load");
        // Only a null listener throws; other missing inputs give one onAdLoadFailed with code 1.
        // The listener must be a MediationListener for these casts.
        if (activity == null || adRequest == null || adRequest.adConfig == null || adLoadListener == null) {
            if (adLoadListener == null) {
                throw new IllegalArgumentException("VKNativeCard:Please check MediationListener is right.");
            }
            final String message = "VKNativeCard:Please check params is right.";
            ((MediationListener) adLoadListener).onAdLoadFailed(activity, new AdError2(message, 1));
            return;
        }

        AdPaidEventLogger.init();

        // Taken before the try so the catch can report with it; onShow and onClick also report
        // with this context.
        Context applicationContext = activity.getApplicationContext();
        try {
            loadParams = adRequest.adConfig;
            if (loadParams.params != null) {
                layoutId = ((Bundle) loadParams.params).getInt("layout_id", 2131558492);
                adChoicesPosition = ((Bundle) loadParams.params).getInt("ad_choices_position", 0);
                videoEnabled = ((Bundle) loadParams.params).getBoolean("ban_video", videoEnabled);
            }
            // adId must parse as an int: "777" becomes 777, while a non-numeric id throws inside
            // the try and is reported as the load exception.
            slotId = (String) loadParams.adId;

            cardAd = new VkBanner(Integer.parseInt(slotId), applicationContext);
            cardAd.options.refreshRate = 0;
            cardAd.options.settings.timeout = 0;
            cardAd.adChoicesPosition = adChoicesPosition;
            // The activity must be a MainActivity; any other type throws ClassCastException and
            // lands in the catch below.
            final MainActivity mainActivity = (MainActivity) activity;
            final MediationListener listener = (MediationListener) adLoadListener;
            cardAd.listener = new VkBanner.Listener() {
                @Override
                public void onClick(VkBanner vkBanner) {

                }

                @Override
                public void onLoad(NativeBannerData nativeCardData, VkBanner vkBanner) {
                    AdLog.info("VKNativeCard:onLoad");
                    if (listener != null) {
                        // onAdReceived is sent before the view is built, so the listener can get
                        // it and then onAdLoadFailed for the same load.
                        listener.onAdReceived();
                        View contentView = null;
                        synchronized (VkNativeCardAdapter.this) {
                            Context context = mainActivity.getApplicationContext();
                            // Local snapshot of the layout chosen at load time, read while the
                            // lock is held.
                            int layoutId = VkNativeCardAdapter.this.layoutId;
                            Log2.getInstance().log("VKNativeCard:getAdView");
                            if (cardAd != null) {
                                try {
                                    NativeBannerData nativeData = null;
                                    if (cardAd.nativeAd != null) {
                                        nativeData = cardAd.nativeAd.getNativeData();
                                    }
                                    // The card is built only when native data exists, the joined
                                    // title and description are not blank, and the ad is not a
                                    // refused video. Example: hasVideo() true, videoEnabled false
                                    // and remote ban_native_video 1 gives a refusal, so
                                    // contentView stays null and getAdView failed is reported.
                                    // With the remote value 0, the same ad is shown.
                                    if (nativeData != null && !(ServerOrderConfig.isBlank((nativeData.title == null ? "" : nativeData.title) + (nativeData.description == null ? "" : nativeData.description)) ||
                                            ((nativeData.hasVideo()) && (videoEnabled || ServerOrderConfig.getInt(context, null, "ban_native_video", 0) == 1)))) {
                                        // Inflation uses the activity, while the MediaView and
                                        // IconView below are built on the application context.
                                        View view = LayoutInflater.from(mainActivity)
                                                .inflate(layoutId, null);

                                        TextView titleTextView = view.findViewById(R.id.tv_title);
                                        TextView descTextView = view.findViewById(R.id.tv_con);
                                        Button ctaTextView = view.findViewById(R.id.bt_install);
                                        ((ImageView) view.findViewById(R.id.img_icon)).setVisibility(View.GONE);
                                        LinearLayout mediaInfoLayout = view.findViewById(R.id.nativeBanner_layo);
                                        mediaInfoLayout.setVisibility(View.VISIBLE);

                                        MediaView mediaView = new MediaView(context);
                                        // Square media area: width and height share one dimension
                                        // resource.
                                        int size = context.getResources().getDimensionPixelSize(2131165268);
                                        mediaInfoLayout.addView(mediaView, new LinearLayout.LayoutParams(size, size));

                                        ArrayList<View> clickableViews = new ArrayList<>();
                                        clickableViews.add(titleTextView);
                                        clickableViews.add(descTextView);
                                        clickableViews.add(ctaTextView);
                                        clickableViews.add(mediaView);

                                        ((ImageView) view.findViewById(R.id.img_choice)).setVisibility(View.GONE);
                                        LinearLayout vkView = view.findViewById(R.id.lay_choice);
                                        vkView.setVisibility(View.VISIBLE);
                                        IconView vkIconView = new IconView(context);
                                        vkView.addView(vkIconView);

                                        clickableViews.add(vkIconView);

                                        titleTextView.setText(nativeData.title);
                                        descTextView.setText(nativeData.description);
                                        ctaTextView.setText(nativeData.ctaText);

                                        cardAd.registerViews(view, clickableViews);

                                        // The inflated view itself is reported, with no extra root
                                        // layout around it.
                                        contentView = view;
                                    }
                                } catch (Throwable e) {
                                    // A failure while building is logged and leaves contentView
                                    // null, so the listener gets onAdLoadFailed.
                                    Log2.getInstance().logException(e);
                                }
                            }
                        }
                        // Reported after the lock is released; success carries an AdInfo tagged
                        // "NC".
                        if (contentView != null) {
                            listener.onAdLoaded(mainActivity, contentView, new AdInfo("VK", "NC", slotId));
                        } else {
                            listener.onAdLoadFailed(mainActivity, new AdError2("VKNativeCard:getAdView failed", 1));
                        }

                    }
                }

                @Override
                public void onNoAd(SdkError sdkError, VkBanner vkBanner) {
                    if (listener != null) {
                        // The code and message come from casting sdkError to AdErrorCode.
                        listener.onAdLoadFailed(mainActivity, new AdError2("VKNativeCard:onNoAd errorCode:" + ((AdErrorCode) sdkError).code + " " + ((AdErrorCode) sdkError).message, 1));
                    }
                    Log2.getInstance().log("VKNativeCard:onNoAd errorCode:" + ((AdErrorCode) sdkError).code + " " + ((AdErrorCode) sdkError).message);
                }

                @Override
                public void onShow(VkBanner vkBanner) {
                    Log2.getInstance().log("VKNativeCard:onShow");
                    if (listener != null) {
                        listener.onAdShown(applicationContext);
                    }
                }

                @Override
                public void onClick(View view, VkBanner vkBanner) {
                    Log2.getInstance().log("VKNativeCard:onClick");
                    if(listener != null) {
                        AdInfo riskError = new AdInfo("VK", "NC", slotId);
                        listener.onAdClicked(applicationContext, riskError);
                    }
                }

                @Override
                public void onVideoPlay(VkBanner vkBanner) {
                    // Video events are logged only.
                    AdLog.info("VKNativeCard:onVideoPlay");
                }

                @Override
                public void onVideoPause(VkBanner vkBanner) {
                    AdLog.info("VKNativeCard:onVideoPause");
                }

                @Override
                public void onVideoComplete(VkBanner vkBanner) {
                    AdLog.info("VKNativeCard:onVideoComplete");
                }
            };
            // Starts the request; outcomes come back only through the listener above.
            cardAd.load();
        } catch (Throwable e) {
            ((MediationListener) adLoadListener).onAdLoadFailed(applicationContext, new AdError2("VKNativeCard:load exception, please check log", 1));
            // A setup throwable is first reported with the application context, then logged.
            Log2.getInstance().logException(e);
        }
    }
}
