/*
 * Receives the outcome of a rewarded video load and wires a successful ad into its holder. On
 * failure it logs the SDK error and hands the listener an AdError2 carrying the same text. On
 * success it stores the ad on the holder, attaches a full-screen callback and reports the load.
 * From then on, AdFullScreenCallback handles the ad's later events.
 */
package app.ads3;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import adcore.BaseAd.AdEventListener;
import aderror.AdError2;
import adinfo.AdSourceInfo;
import logging.Log2;
import preload.RewardedAdPreloader;

public final class RewardedAdLoadListener extends RewardedAdLoadCallback {
    public final Context appContext;
    public final FragmentActivity activity;
    public final AdmobRewardedVideo holder;

    public RewardedAdLoadListener(Context context, FragmentActivity lVar, AdmobRewardedVideo admobRewardedVideo) {
        this.holder = admobRewardedVideo;
        this.activity = lVar;
        this.appContext = context;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log2 c = Log2.getInstance();
        StringBuilder sb = new StringBuilder("AdmobVideo:onAdFailedToLoad:");
        // The log line and the listener message both join the two error values with an arrow; only
        // the listener message labels the first value as errorCode.
        sb.append(loadAdError.a);
        String str = loadAdError.b;
        sb.append(" -> ");
        sb.append(str);
        String sb2 = sb.toString();
        c.getClass();
        Log2.d(sb2);
        AdEventListener adEventListener = this.holder.listener;
        if (adEventListener != null) {
            StringBuilder sb3 = new StringBuilder("AdmobVideo:onAdFailedToLoad errorCode:");
            sb3.append(loadAdError.a);
            sb3.append(" -> ");
            sb3.append(str);
            adEventListener.onAdLoadFailed(this.appContext, new AdError2(sb3.toString(), 1));
        }
    }

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {
        // Immersive mode is turned on only on API level 35 and above; older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= 35) {
            rewardedAd.setImmersiveMode(true);
        }
        AdmobRewardedVideo admobRewardedVideo = this.holder;
        admobRewardedVideo.rewardedAd = rewardedAd;
        FragmentActivity lVar = this.activity;
        Context applicationContext = lVar.getApplicationContext();
        RewardedAd rewardedAd2 = admobRewardedVideo.rewardedAd;
        FullScreenContentCallback fullScreenContentCallback = admobRewardedVideo.fullScreenContentCallback;
        // The callback is created once per holder and reused on later loads, so every ad this
        // holder loads reports to the same AdFullScreenCallback.
        if (fullScreenContentCallback == null) {
            fullScreenContentCallback = new AdFullScreenCallback(lVar.getApplicationContext(), lVar, admobRewardedVideo);
            admobRewardedVideo.fullScreenContentCallback = fullScreenContentCallback;
        }
        rewardedAd2.setFullScreenContentCallback(fullScreenContentCallback);
        Log2 c = Log2.getInstance();
        c.getClass();
        Log2.d("AdmobVideo:onAdLoaded");
        AdEventListener adEventListener = admobRewardedVideo.listener;
        if (adEventListener != null) {
            adEventListener.onAdLoad(applicationContext, null, new AdSourceInfo("A", "RV", admobRewardedVideo.adId));
            // The ad field is read again after onAdLoad, so the preloader is skipped if that field
            // is null at this point. It is also never built when no listener is set, and the new
            // instance is not kept here.
            if (admobRewardedVideo.rewardedAd != null) {
                new RewardedAdPreloader(admobRewardedVideo, applicationContext);
            }
        }
    }
}
