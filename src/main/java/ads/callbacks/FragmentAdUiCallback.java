/*
 * Hands an initialization result to the UI thread by posting a FragmentAdUiTask that carries the
 * flag, the interstitial ad holder, the activity and the event listener.
 */
package ads.callbacks;

import androidx.fragment.app.FragmentActivity;

import ads.listener.InterstitialAdEvents.AdEventListener;
import app.ads3.InitListener;

public final class FragmentAdUiCallback implements InitListener {
    public final FragmentActivity fragmentActivity;
    public final InterstitialAdHolder adHolder;
    public final AdEventListener listener;

    public FragmentAdUiCallback(FragmentActivity fragmentActivity, InterstitialAdHolder adHolder, AdEventListener adEventListener) {
        this.fragmentActivity = fragmentActivity;
        this.adHolder = adHolder;
        this.listener = adEventListener;
    }

    @Override
    public final void onInitialized(boolean initialized) {
        AdEventListener adEventListener = this.listener;
        InterstitialAdHolder adHolder = this.adHolder;
        FragmentActivity fragmentActivity = this.fragmentActivity;
        // The task runs immediately if already on the UI thread, otherwise it is queued behind
        // pending UI work.
        fragmentActivity.runOnUiThread(new FragmentAdUiTask(initialized, adHolder, fragmentActivity, adEventListener));
    }
}
