/*
 * Moves an initialization result onto the UI thread by wrapping it, with the stored activity,
 * rewarded ad holder and listener, in an ActivityUiTask posted through the activity.
 */
package ads.callbacks;

import androidx.fragment.app.FragmentActivity;

import ads.listener.RewardedAdEvents.AdEventListener;
import app.ads3.InitListener;

public final class ActivityUiCallback implements InitListener {
    public final FragmentActivity activity;
    public final RewardedVideoAd2 adHolder;
    public final AdEventListener listener;

    public ActivityUiCallback(FragmentActivity activity, RewardedVideoAd2 adHolder, AdEventListener listener) {
        this.activity = activity;
        this.adHolder = adHolder;
        this.listener = listener;
    }

    @Override
    public final void onInitialized(boolean initialized) {
        AdEventListener listener = this.listener;
        RewardedVideoAd2 adHolder = this.adHolder;
        FragmentActivity activity = this.activity;
        // The task runs at once if this is already the UI thread, otherwise it is queued, so the
        // caller's thread never runs the UI step itself.
        activity.runOnUiThread(new ActivityUiTask(initialized, adHolder, activity, listener));
    }
}
