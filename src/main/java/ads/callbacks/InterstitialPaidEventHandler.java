/*
 * One class serves two callbacks: as an OnPaidEventListener it logs an interstitial's paid value
 * through AdmobProvider, and as a DismissListener it tells a notifier's listener that the ad was
 * dismissed. Each method casts the two untyped fields differently, so an instance must be built
 * with the pair that matches the callback it is registered for.
 */
package ads.callbacks;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import ads.ui.AdCallbacks;
import ads.ui.AdConfig;
import ads.ui.AdDismissNotifier;
import app.ads3.AdmobProvider;

public final class InterstitialPaidEventHandler implements OnPaidEventListener, AdCallbacks.DismissListener {
    /**
     * Cast to AdDismissNotifier in onDismissed and to Context in onPaidEvent; a mismatched object
     * throws ClassCastException when that callback runs.
     */
    public final Object host;
    /**
     * Cast to AdConfig in onDismissed and to InterstitialAdHolder in onPaidEvent.
     */
    public final Object adData;

    public InterstitialPaidEventHandler(Object host, Object adData) {
        this.host = host;
        this.adData = adData;
    }

    @Override
    public void onDismissed() {
        AdDismissNotifier notifier = (AdDismissNotifier) this.host;
        String adUnitId = ((AdConfig) this.adData).adUnitId;
        notifier.listener.onAdDismissed();
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        InterstitialAdHolder adHolder = (InterstitialAdHolder) this.adData;
        String placementId = adHolder.placementId;
        InterstitialAd interstitialAd = adHolder.interstitialAd;
        String responseValue = null;
        // No loaded interstitial, or no ResponseInfo on it, leaves responseValue null; the event
        // is still logged.
        ResponseInfo responseInfo = interstitialAd == null ? null : interstitialAd.getResponseInfo();
        if (responseInfo != null) {
            responseValue = responseInfo.a();
        }
        String commonConfig = adHolder.commonConfig;
        AdmobProvider.logPaidEvent((Context) this.host, adValue, placementId, responseValue, adHolder.tag, commonConfig);
    }
}
