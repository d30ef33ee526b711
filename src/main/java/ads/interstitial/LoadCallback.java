/*
 * Defers an interstitial load until a Task finishes: onComplete passes the stored AdRequest to the
 * stored loader's load method.
 */
package ads.interstitial;

import sdk.AdRequest;
import task.Task;

public final class LoadCallback implements Task.DoneCallback {

  public final InterstitialLoader loader;
  public final AdRequest adRequest;

  public LoadCallback(InterstitialLoader loader, AdRequest adRequest) {
    this.loader = loader;
    this.adRequest = adRequest;
  }

  @Override
  public final void onComplete() {
    loader.load(adRequest);
  }
}
