package app.ads3;

import androidx.fragment.app.FragmentActivity;

import events.AdEventListener;

// Receives the result of the Admob init and continues on the UI thread.
public final class InitCallback implements SyncState {
    public final AdmobRewardedVideo rewardedVideo;
    public final FragmentActivity activity;
    public final AdEventListener listener;

    public InitCallback(AdmobRewardedVideo v, FragmentActivity a, AdEventListener l) {
        this.rewardedVideo = v;
        this.activity = a;
        this.listener = l;
    }

    /**
     * InitRunnable runs on the activity's UI thread, whatever thread reports the init; the success
     * flag passes through unchanged.
     */
    @Override public final void onInitComplete(boolean success) {
        activity.runOnUiThread(new InitRunnable(this, success));
    }
}
