/*
 * Forwards each paid event of an app open ad to AdPaidEventLogger, tagged "AdmobOpenAd", together
 * with the holder's context, the ad unit id, a response info string and the common config.
 */
package app.ads3;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

// Reports the paid events of the app open ad.
public final class OpenAdPaidListener implements OnPaidEventListener {
    public final OpenAdHolder holder;
    public OpenAdPaidListener(OpenAdHolder h) {
        this.holder = h;
    }
    @Override public final void onPaidEvent(AdValue value) {
        OpenAdHolder h = holder;
        OpenAdState s = h.adState;
        String unit = s.adId;
        String info;
        // Without response info an empty string is sent; appOpenAd itself must be non-null when an
        // event arrives.
        if (s.appOpenAd.getResponseInfo() != null) {
            info = s.appOpenAd.getResponseInfo().a();
        } else {
            info = "";
        }
        String extra = s.commonConfig;
        AdPaidEventLogger.report(h.context, value, unit, info, "AdmobOpenAd", extra);
    }
}
