/*
 * Posts an initialization result to the share activity's UI thread as an AdLoadTask carrying the
 * flag, the banner holder and the listener.
 */
package ads.callbacks;

import ads.listener.ShareAdEvents.AdListener2;
import app.ads3.InitListener;

import share.BaseShareActivity;

public final class RouterAdUiCallback implements InitListener {
    public final BaseShareActivity activity;
    public final BannerAdHolder routerHolder;
    public final AdListener2 listener;

    public RouterAdUiCallback(BaseShareActivity activity, BannerAdHolder routerHolder, AdListener2 adListener2) {
        this.activity = activity;
        this.routerHolder = routerHolder;
        this.listener = adListener2;
    }

    @Override
    public final void onInitialized(boolean initialized) {
        AdListener2 adListener2 = this.listener;
        BannerAdHolder routerHolder = this.routerHolder;
        BaseShareActivity baseShareActivity = this.activity;
        // The task runs inline if already on the UI thread, otherwise it is queued for that
        // thread.
        baseShareActivity.runOnUiThread(new AdLoadTask(initialized, routerHolder, baseShareActivity, adListener2));
    }
}
