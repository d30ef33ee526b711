/*
 * Forwards each paid value for the ad kept in an AdHolder to AdmobProvider.logPaidEvent, adding
 * the holder's placement id, tag, common config and a value taken from the ad's ResponseInfo.
 */
package ads.callbacks;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.internal.ads.zzbzd;

import app.ads3.AdmobProvider;

public final class NativeAdPaidEventListener implements OnPaidEventListener {
    public final Context context;
    public final AdHolder adHolder;

    public NativeAdPaidEventListener(Context context, AdHolder adHolder) {
        this.context = context;
        this.adHolder = adHolder;
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        AdHolder adHolder = this.adHolder;
        String placementId = adHolder.placementId;
        // Read at event time, so the log reflects whatever ad the holder has then.
        zzbzd loadedAd = adHolder.loadedAd;
        String responseValue = null;
        // Without a stored ad or a ResponseInfo, responseValue stays null and the event is logged
        // anyway.
        ResponseInfo responseInfo = loadedAd == null ? null : loadedAd.getResponseInfo();
        if (responseInfo != null) {
            responseValue = responseInfo.a();
        }
        String commonConfig = adHolder.commonConfig;
        AdmobProvider.logPaidEvent(this.context, adValue, placementId, responseValue, adHolder.tag, commonConfig);
    }
}
