/*
 * Bridges an initialization result onto the main thread: when onInitialized fires, the stored
 * share activity, ad holder and listener are packed with the result into an ActivityAdUiTask and
 * posted to that activity's UI thread.
 */
package ads.callbacks;

import ads.listener.ShareAdEvents.AdListener2;
import app.ads3.InitListener;

import share.BaseShareActivity;

public final class ActivityAdUiCallback implements InitListener {
    public final BaseShareActivity activity;
    public final ShareAdHolder adHolder;
    public final AdListener2 listener;

    public ActivityAdUiCallback(BaseShareActivity activity, ShareAdHolder adHolder, AdListener2 adListener2) {
        this.activity = activity;
        this.adHolder = adHolder;
        this.listener = adListener2;
    }

    @Override
    public final void onInitialized(boolean initialized) {
        AdListener2 adListener2 = this.listener;
        ShareAdHolder adHolder = this.adHolder;
        BaseShareActivity baseShareActivity = this.activity;
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise; the initialized flag is passed through unchanged.
        baseShareActivity.runOnUiThread(new ActivityAdUiTask(initialized, adHolder, baseShareActivity, adListener2));
    }
}
