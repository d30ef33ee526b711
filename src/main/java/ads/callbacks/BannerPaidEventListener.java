/*
 * Forwards each paid value reported for a banner to AdmobProvider.logPaidEvent, together with the
 * holder's placement id, tag and common config and a value read from the loaded ad's ResponseInfo.
 */
package ads.callbacks;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.internal.ads.zzbzd;

import app.ads3.AdmobProvider;

public final class BannerPaidEventListener implements OnPaidEventListener {
    public final Context context;
    public final BannerAdHolder adHolder;

    public BannerPaidEventListener(Context context, BannerAdHolder adHolder) {
        this.context = context;
        this.adHolder = adHolder;
    }

    @Override
    public final void onPaidEvent(AdValue adValue) {
        BannerAdHolder adHolder = this.adHolder;
        // Fields are read from the holder when the event fires, not when this listener is built,
        // so later changes to the holder show up in the log.
        String placementId = adHolder.placementId;
        zzbzd loadedAd = adHolder.loadedAd;
        String responseValue = null;
        // The holder's ad may not be stored yet; a null ad or a null ResponseInfo leaves
        // responseValue null, and the event is still logged rather than dropped.
        ResponseInfo responseInfo = loadedAd == null ? null : loadedAd.getResponseInfo();
        if (responseInfo != null) {
            responseValue = responseInfo.a();
        }
        String commonConfig = adHolder.commonConfig;
        AdmobProvider.logPaidEvent(this.context, adValue, placementId, responseValue, adHolder.tag, commonConfig);
    }
}
