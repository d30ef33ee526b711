// Stand-in for the Google Mobile Ads SDK (play-services-ads), which is not served here: no ad is ever filled.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.NoFill;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class RewardedAd {
    /** Every request ends in onAdFailedToLoad with "no fill". */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        NoFill.report(callback);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract ResponseInfo getResponseInfo();

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
