/*
 * Dual-purpose callback: onPaidEvent logs a rewarded ad's paid value through AdmobProvider, and
 * onAction passes a menu entry to the callbacks of a CountdownTimer. Each method casts the two
 * untyped fields to different types, so an instance only works for the callback its constructor
 * arguments were chosen for.
 */
package ads.callbacks;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;

import ads.ui.CountdownTimer;
import ads.ui.MenuEntry;
import ads.ui.MenuPanel;
import app.ads3.AdmobProvider;

public final class RewardedPaidEventHandler implements OnPaidEventListener, MenuPanel.MenuCallback {
    /**
     * Context for onPaidEvent, CountdownTimer for onAction; any other type throws
     * ClassCastException when that method runs.
     */
    public final Object host;
    /**
     * RewardedVideoAd2 for onPaidEvent, MenuEntry for onAction.
     */
    public final Object adData;

    public RewardedPaidEventHandler(Object host, Object adData) {
        this.host = host;
        this.adData = adData;
    }

    @Override
    public void onAction() {
        ((CountdownTimer) this.host).callbacks.onEntrySelected((MenuEntry) this.adData);
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        RewardedVideoAd2 adData = (RewardedVideoAd2) this.adData;
        String placementId = adData.placementId;
        RewardedAd rewardedAd = adData.rewardedAd;
        String responseValue = null;
        // No loaded rewarded ad, or no ResponseInfo on it, leaves responseValue null without
        // skipping the log call.
        ResponseInfo responseInfo = rewardedAd == null ? null : rewardedAd.getResponseInfo();
        if (responseInfo != null) {
            responseValue = responseInfo.a();
        }
        String commonConfig = adData.commonConfig;
        AdmobProvider.logPaidEvent((Context) this.host, adValue, placementId, responseValue, adData.tag, commonConfig);
    }
}
