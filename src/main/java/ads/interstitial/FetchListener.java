/*
 * Callback that the adapter's load() hands to AdFetcher; it moves a bid result or an error onto
 * the activity's UI thread as a LoadAdTask or an ErrorTask. Both are skipped once the adapter is
 * destroyed, and each task reads the adapter's state again when it runs.
 */
package ads.interstitial;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import bidding.FetchCallback;
import bidding.FetchedAd;

public final class FetchListener implements FetchCallback {
    public final FanRewardedVideoAdapter adapter;
    public final FragmentActivity activity;
    public final Context context;

    public FetchListener(FanRewardedVideoAdapter adapter, FragmentActivity activity, Context context) {
        this.adapter = adapter;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onAdLoaded(FetchedAd fetchedAd) {
        if (!adapter.destroyed) {
            activity.runOnUiThread(new LoadAdTask(this, fetchedAd));
        }
    }

    @Override
    public final void onAdError(String errorMessage) {
        if (!adapter.destroyed) {
            activity.runOnUiThread(new ErrorTask(this, errorMessage));
        }
    }
}
