/*
 * Relays full-screen events of a loaded rewarded video to the holder's listener, and tears the
 * holder down once the ad is gone. The load listener attaches it when an ad arrives. Show, click
 * and impression events are reported or only logged. Dismissal and failure to show take one path:
 * tell AdManager unless the holder is non-personalized, report a close, then destroy the holder
 * against the stored activity.
 */
package app.ads3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import adcore.BaseAd.AdEventListener;
import adinfo.AdSourceInfo;
import admanager.AdManager;
import app.join.AdLog;
import logging.Log2;

/**
 * Holds the application context used for listener calls and the activity that destroy needs; all
 * three references are fixed at construction.
 */
public final class AdFullScreenCallback extends FullScreenContentCallback {
    public final Context appContext;
    public final FragmentActivity activity;
    public final AdmobRewardedVideo holder;

    public AdFullScreenCallback(Context context, FragmentActivity lVar, AdmobRewardedVideo admobRewardedVideo) {
        super();
        this.holder = admobRewardedVideo;
        this.appContext = context;
        this.activity = lVar;
    }

    @Override
    public final void onAdClicked() {
        AdmobRewardedVideo admobRewardedVideo = this.holder;
        AdEventListener adEventListener = admobRewardedVideo.listener;
        if (adEventListener != null) {
            // The click is tagged with a source info built from the holder's current ad id; when
            // no listener is set, only the log line runs.
            adEventListener.onAdClick(this.appContext, new AdSourceInfo("A", "RV", admobRewardedVideo.adId));
        }
        AdLog.e("AdmobVideo:onAdClicked");
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        Log2.getInstance().getClass();
        Log2.d("AdmobVideo:onAdDismissedFullScreenContent");
        AdmobRewardedVideo admobRewardedVideo = this.holder;
        if (!admobRewardedVideo.isNonPersonalized) {
            AdManager.getInstance().onFullScreenAdClosed(this.appContext);
        }
        AdEventListener adEventListener = admobRewardedVideo.listener;
        if (adEventListener != null) {
            adEventListener.onAdClose(this.appContext);
        }
        // Destroy runs last, so the listener's close callback still sees the holder intact.
        admobRewardedVideo.destroy(this.activity);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AdmobRewardedVideo admobRewardedVideo = this.holder;
        if (!admobRewardedVideo.isNonPersonalized) {
            AdManager.getInstance().onFullScreenAdClosed(this.appContext);
        }
        Log2 c = Log2.getInstance();
        StringBuilder sb = new StringBuilder("AdmobVideo:onAdFailedToShowFullScreenContent:");
        sb.append(adError.a());
        sb.append(" -> ");
        String str = adError.b;
        sb.append(str);
        String sb2 = sb.toString();
        c.getClass();
        Log2.d(sb2);
        // A show failure is reported to the listener as a close rather than as an error, so
        // callers get the same end event as after a normal dismissal.
        AdEventListener adEventListener = admobRewardedVideo.listener;
        if (adEventListener != null) {
            adEventListener.onAdClose(this.appContext);
        }
        admobRewardedVideo.destroy(this.activity);
    }

    @Override
    public final void onAdImpression() {
        AdLog.e("AdmobVideo:onAdImpression");
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        Log2.getInstance().getClass();
        Log2.d("AdmobVideo:onAdShowedFullScreenContent");
        AdEventListener adEventListener = this.holder.listener;
        if (adEventListener != null) {
            adEventListener.onAdShow(this.appContext);
        }
    }
}
