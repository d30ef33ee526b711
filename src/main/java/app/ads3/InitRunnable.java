/*
 * Runs on the UI thread with the result of the ad SDK init. On success it takes the ad unit id
 * from the video's config, decides whether the request is non-personalized, passes that choice to
 * AdPaidEventLogger, and starts RewardedAd.load. Any Throwable raised along the way is reported to
 * the listener as a load failure. If init did not succeed, the listener captured by InitCallback
 * is told instead.
 */
package app.ads3;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import common.AdManager;
import config.AdConfig;
import crash.ErrorReporter;
import errors.AdError2;
import events.AdEventListener;
import settings.AdmobConfig;

// Runs on the UI thread once the init finished: prepares the ad request,
// or reports that Admob is not ready.
public final class InitRunnable implements Runnable {
    public final InitCallback callback;
    public final boolean success;

    public InitRunnable(InitCallback c, boolean s) {
        this.callback = c;
        this.success = s;
    }

    @Override public final void run() {
        if (success) {
            callback.rewardedVideo.getClass();
            AdmobRewardedVideo v = callback.rewardedVideo;
            Context context = null;
            AdConfig config = v.adConfig;
            final FragmentActivity act = callback.activity;
            context = act.getApplicationContext();
            try {
                // adUnitId must be a String; any other type throws and is reported by the catch
                // below.
                String adUnitId = (String) config.adUnitId;
                if (AdmobConfig.isDebug) {
                    Log.e("ad_log", "AdmobVideo:id " + adUnitId);
                }
                v.adId = adUnitId;
                AdRequest.Builder builder = new AdRequest.Builder();
                // A request is non-personalized when personalization is not allowed or consent is
                // required. For example, if personalization is allowed but consent is required,
                // the result is true.
                if (!AdmobConfig.canPersonalize(context) || AdManager.isConsentRequired(context)) {
                    v.isNonPersonalized = true;
                } else {
                    v.isNonPersonalized = false;
                }
                AdPaidEventLogger.setNonPersonalized(v.isNonPersonalized);
                AdRequest request = new AdRequest(builder);
                final Context actd = context;
                RewardedAd.load(actd, adUnitId, request, new RewardedAdLoadListener(actd, act, v));
                return;
            } catch (Throwable e) {
                // This is the listener that load stored, the same object that InitCallback
                // received.
                AdEventListener listener = v.listener;
                if (listener != null) {
                    listener.onAdLoadFailed(context, new AdError2("AdmobVideo:load exception, please check log", 1));
                }
                ErrorReporter.report(e);
                return;
            }
        }
        if (callback.listener != null) {
            callback.listener.onAdLoadFailed(callback.activity, new AdError2("AdmobVideo:Admob has not been inited or is initing", 1));
        }
    }

}
