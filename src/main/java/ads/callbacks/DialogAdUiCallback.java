/*
 * Carries an initialization result to the UI thread: the stored activity, dialog ad holder and
 * interstitial event listener go with the flag into a DialogAdUiTask run through the activity.
 */
package ads.callbacks;

import androidx.fragment.app.FragmentActivity;

import ads.listener.InterstitialAdEvents.AdEventListener;
import app.ads3.InitListener;

public final class DialogAdUiCallback implements InitListener {
    public final FragmentActivity fragmentActivity;
    public final DialogAdHolder dataHolder;
    public final AdEventListener listener;

    public DialogAdUiCallback(FragmentActivity fragmentActivity, DialogAdHolder dataHolder, AdEventListener adEventListener) {
        this.fragmentActivity = fragmentActivity;
        this.dataHolder = dataHolder;
        this.listener = adEventListener;
    }

    @Override
    public final void onInitialized(boolean initialized) {
        AdEventListener adEventListener = this.listener;
        DialogAdHolder dataHolder = this.dataHolder;
        FragmentActivity fragmentActivity = this.fragmentActivity;
        // runOnUiThread runs the task directly when called on the UI thread and posts it
        // otherwise.
        fragmentActivity.runOnUiThread(new DialogAdUiTask(initialized, dataHolder, fragmentActivity, adEventListener));
    }
}
