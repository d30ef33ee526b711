/*
 * Relays interstitial ad callbacks from the com.facebook.ads SDK to an optional AdEventListener
 * and logs each one first. Click and load events carry an AdId built from "FB", "I" and the owning
 * loader's placement id. Each forwarding call is skipped when the listener is null. Dismissal and
 * display both call release on the owning loader whether or not a listener is set.
 */
package ads.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import errors.AdError2;
import app.join.AdLog;
import mediation.AdEventListener;
import model.AdId;
import logging.Log2;

public final class FanInterstitialListener implements InterstitialAdListener {

  public final InterstitialLoader owner;
  public final Context context;
  public final AdEventListener listener;

  public FanInterstitialListener(InterstitialLoader owner, Context context, AdEventListener listener) {
    this.owner = owner;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public final void onAdClicked(Ad ad) {
    Log2.getInstance().debug("FanInterstitial:onAdClicked");
    if (listener != null) {
      listener.onAdClick(context, new AdId("FB", "I", owner.placementId));
    }
  }

  @Override
  public final void onAdLoaded(Ad ad) {
    Log2.getInstance().debug("FanInterstitial:onAdLoaded");
    if (listener != null) {
      listener.onAdLoaded(context, null, new AdId("FB", "I", owner.placementId));
    }
  }

  @Override
  public final void onError(Ad ad, AdError adError) {
    Log2.getInstance().debug("FanInterstitial:onError errorCode:" + adError.getErrorCode() + " " + adError.getErrorMessage());
    if (listener != null) {
      // The SDK error code and message go into the message text only; the numeric code passed with
      // them is always 1, whatever the SDK reported.
      listener.onAdLoadFailed(context, new AdError2("FanInterstitial:onError errorCode:" + adError.getErrorCode() + " " + adError.getErrorMessage(), 1));
    }
  }

  @Override
  public final void onInterstitialDismissed(Ad ad) {
    Log2.getInstance().debug("FanInterstitial:onInterstitialDismissed");
    if (listener != null) {
      listener.onAdClosed(context);
    }
    // Runs after the close event is forwarded, and also when no listener was given.
    owner.release();
  }

  @Override
  public final void onInterstitialDisplayed(Ad ad) {
    AdLog.log("FanInterstitial:onInterstitialDisplayed");
    // Releases the owner as soon as the ad shows, with no listener event; dismissal calls release
    // again later.
    owner.release();
  }

  @Override
  public final void onLoggingImpression(Ad ad) {
    Log2.getInstance().debug("FanInterstitial:onLoggingImpression");
    if (listener != null) {
      listener.onAdImpression(context);
    }
  }
}
