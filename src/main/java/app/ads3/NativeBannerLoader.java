/*
 * Handles a loaded native ad for a banner slot by storing the ad on the shared ConflictGroup,
 * building a view from it and reporting the outcome to the group's listener. The view is built by
 * inflating the group's ad layout, wrapping it in a NativeAdView bound to the ad's headline, body,
 * call-to-action and icon, and placing that inside the group's container layout. An icon that has
 * a URI but no drawable is fetched asynchronously through IconImageCallback. Paid-event logging is
 * attached only after a built view has been handed to the listener.
 */
package app.ads3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.internal.ads.zzbzd;

import app.join.AdLog;
import callbacks.AdCallbacks.AdListener2;
import remoteconfig.ServerOrderConfig;
import logging.Log2;
import errors.AdError2;
import image.ImageLoader;
import share.BaseShareActivity;
import tracking.AdInfo;

public final class NativeBannerLoader implements NativeAd.OnNativeAdLoadedListener {
    public final Context context;
    public final BaseShareActivity activity;
    /**
     * Shared slot state that this class reads and writes: the loaded ad, both layouts, the
     * listener, adUnitId and slotName.
     */
    public final ConflictGroup banner;


    public NativeBannerLoader(ConflictGroup bannerAdapter, Context context1, BaseShareActivity bannerAdapter2) {
        this.banner = bannerAdapter;
        this.context = context1;
        this.activity = bannerAdapter2;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // The ad is kept on the group rather than locally, so the paid-event listener below reads
        // it from there when an event arrives.
        banner.nativeAd = (zzbzd) nativeAd;
        AdLog.e("AdmobNativeBanner:onNativeAdLoaded");
        View adViewChecked = buildAdView(this.banner, this.activity, this.banner.layoutRes, this.banner.nativeAd);
        AdListener2 listener = this.banner.listener;
        // Without a listener the ad is still stored and the view still built, but nothing is
        // reported and no paid-event listener is attached.
        if (listener != null) {
            if (adViewChecked != null) {
                listener.onAdLoaded(this.activity, adViewChecked, new AdInfo("A",
                    "NB", banner.adUnitId));
                if (this.banner.nativeAd != null) {
                    this.banner.nativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public final void onPaidEvent(AdValue adValue) {
                            // Response info is read from banner.nativeAd when the event fires, so
                            // a newer ad stored on the group by then supplies it; an empty string
                            // is passed when getResponseInfo returns null.
                            AdPaidEventLogger.logPaidEvent(context, adValue,
                                banner.adUnitId, banner.nativeAd.getResponseInfo() != null ? banner.nativeAd.getResponseInfo().a() : "",
                                "AdmobNativeBanner", banner.slotName);
                        }
                    });
                }
            } else {
                // The failure is reported with the context field rather than the activity, using
                // code 1.
                listener.onAdFailed(context, new AdError2("AdmobNativeBanner:getAdView failed", 1));
            }
        }
    }

    /**
     * Returns the container holding the bound NativeAdView, or null when the ad is null, its text
     * is blocked or any step throws; exceptions are logged and never rethrown.
     */
    private static View buildAdView(ConflictGroup bannerAdapter, Context context, int layoutRes, zzbzd nativeAd) {
        // Locks on the group so that builds for the same group do not interleave.
        synchronized (bannerAdapter) {
            Context applicationContext = context.getApplicationContext();
            View nativeView2 = null;
            try {
                View nativeView = LayoutInflater.from(context).inflate(layoutRes, null);
                if (nativeAd != null) {
                    String headline = nativeAd.getHeadline();
                    // Headline and body are joined with one space before the check, e.g. "Sale"
                    // and "Today" give "Sale Today".
                    String body = nativeAd.getBody();
                    // Ads whose text is filtered are not shown
                    if (!ServerOrderConfig.isBlocked(headline + " " + body)) {
                        NativeAdView nativeAdView = new NativeAdView(applicationContext);
                        nativeAdView.addView(nativeView, new ViewGroup.LayoutParams(-1, -2));
                        // Each id must exist in layoutRes; a missing view makes the casts or
                        // setText calls below throw, and the catch turns that into a null result.
                        nativeAdView.setHeadlineView(nativeView.findViewById(2131361881));
                        nativeAdView.setBodyView(nativeView.findViewById(2131361872));
                        nativeAdView.setCallToActionView(nativeView.findViewById(2131361860));
                        nativeAdView.setIconView(nativeView.findViewById(2131361876));
                        ((TextView)nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                        ((TextView)nativeAdView.getBodyView()).setText(nativeAd.getBody());
                        ((TextView)nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                        // A ready drawable is used directly; otherwise a URI is loaded
                        // asynchronously; with neither, or with no icon at all, the icon view's
                        // visibility is set to 8.
                        NativeAd.Image icon = nativeAd.getIcon();
                        if (icon != null) {
                            if (icon.getDrawable() != null) {
                                ((ImageView)nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                            } else if (nativeAd.getIcon().getUri() != null) {
                                String url = nativeAd.getIcon().getUri().toString();
                                IconImageCallback callback = new IconImageCallback(nativeAdView);
                                // This load can finish after buildAdView has returned, so the icon
                                // may appear after the listener already has the view.
                                ImageLoader.loadBitmap(context, url, callback);
                            } else {
                                ((ImageView)nativeAdView.getIconView()).setVisibility(8);
                            }
                        } else {
                            ((ImageView)nativeAdView.getIconView()).setVisibility(8);
                        }
                        nativeAdView.setNativeAd(nativeAd);
                        // The container layout must contain llNativeBannerContainer, and the
                        // container, not the NativeAdView, is what gets returned.
                        View nativeBannerContainer = LayoutInflater.from(context).inflate(bannerAdapter.containerLayoutRes, null);
                        ((LinearLayout) nativeBannerContainer.findViewById(R.id.llNativeBannerContainer)).addView(nativeAdView);
                        nativeView2 = nativeBannerContainer;
                    }
                }
            } catch (Throwable th) {
                Log2.getInstance().getClass();
                Log2.logException(th);
            }
            // Stays null unless every step in the try block completed.
            return nativeView2;
        }
    }

}
