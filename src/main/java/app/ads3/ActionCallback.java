package app.ads3;

import action.ActionHandler;

import androidx.fragment.app.l_2;

import core.FlowCallback;

/**
 * The type Action callback.
 */
public final class ActionCallback implements ActionHandler.Listener {
    /**
     * The Activity.
     */
    public final l_2 activity;

    /**
     * The Callback.
     */
    public final FlowCallback callback;

    /**
     * The Ad manager banner.
     */
    public final AdManagerBanner host;

    /**
     * Instantiates a new Action callback.
     *
     * @param AdManagerBanner       ad manager banner
     * @param activity        activity
     * @param callback        callback
     */
    public ActionCallback(AdManagerBanner AdManagerBanner, l_2 activity, FlowCallback callback) {
        super();
        this.host = AdManagerBanner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onAction() {
        // Resumes the flow on the banner, using the activity and callback captured at
        // construction.
        this.host.proceed(this.activity, this.callback);
    }
}
