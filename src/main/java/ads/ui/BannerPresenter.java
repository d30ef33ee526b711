/*
 * Presents a banner ad by placing a BannerWebView inside a BannerContainer and acting as that
 * WebView's listener. loadAd stores the response and hands its HTML to the WebView, deferring
 * until the view has been measured, then tells the controller's retry listener of success or
 * failure. start resets the controller's timer with a load request for the current ad.
 * onRenderCrash counts renderer crashes on the shared AdManager and reloads until the count passes
 * two. recycle drops both callbacks, then detaches and releases the WebView.
 */
package ads.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import app.LayoutListener;
import app.join.AdLog;
import widget.AdView;

public final class BannerPresenter implements BannerContract, BannerWebView.BannerWebViewListener {
    public final BannerContainer container;
    public final BannerWebView webView;
    public AdController.ControllerListener listener;
    public AdController.LoadCallback loadCallback;
    public AdResponse currentAd;

    public BannerPresenter(Context context) {
        webView = new BannerWebView(context);
        container = new BannerContainer(context);

        // Add the WebView
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 0 keeps the WebView first in the container's child order, beneath any other
        // children.
        container.addView(webView, 0);
        webView.setLayoutParams(layoutParams);
        webView.setBannerWebViewListener(this);
    }

    @Override
    public void pause() {

    }

    @Override
    public void setLoadCallback(AdController.LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void start() {
        // This needs both a listener and a loaded ad, so it does nothing before loadAd or after
        // clearListener or recycle.
        if (listener != null && currentAd != null) {
            AdController controller = listener.controller;
            AdTimer requester = controller.timer;
            // The timer is reset and given a fresh AdLoadRequest bound to currentAd, but it is
            // only scheduled when the controller auto-starts; otherwise the task is just stored.
            requester.reset();
            requester.task = new AdLoadRequest(controller, currentAd);
            if (controller.autoStart) {
                requester.schedule(controller.placement);
            }
        }
    }

    @Override
    public void clearListener() {
        listener = null;
    }

    @Override
    public void recycle(int reason) {
        // Both callbacks are cleared before release, so later WebView callbacks hit the null
        // checks and return early.
        loadCallback = null;
        listener = null;
        // The WebView is removed from whatever parent it currently has, which need not be
        // container.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.release(reason);
    }

    @Override
    public void loadAd(AdResponse response) {
        // currentAd is stored even when html is null, so start and onAdFailed still see this
        // response.
        this.currentAd = response;
        String html = response.html;
        if (html != null) {
            // A zero width or height means the WebView has not been laid out yet, so the HTML goes
            // to a LayoutListener instead of being set now.
            if (webView.getMeasuredHeight() == 0 || webView.getMeasuredWidth() == 0) {
                webView.setOnLayoutListener(new LayoutListener(this, html));
            } else {
                webView.setData(html);
            }
            // Success is reported as soon as the HTML is handed over, not when rendering finishes.
            if (loadCallback != null) {
                AdManager.RetryListener retryListener = loadCallback.controller.retryListener;
                if (retryListener != null) retryListener.onLoaded();
            }
        } else {
            AdErrorCode errorCode = AdErrorCode.UNKNOWN;
            if (loadCallback != null) {
                AdManager.RetryListener retryListener = loadCallback.controller.retryListener;
                // A response without HTML is reported as NO_DATA.
                if (retryListener != null) retryListener.onFailed(AdErrorCode.NO_DATA);
            }
        }
    }

    @Override
    public BannerContainer getView() {
        return container;
    }

    @Override
    public void onRenderCrash() {
        // Without a listener the crash is neither reported nor counted.
        if (listener != null) {
            AdController controller = listener.controller;
            AdSession session = controller.session;
            AdEvents.send(session.eventTarget, "error", 1, null);
            session.tracker.report(1, 0, 5500, null, null);
            AdManager.RetryListener retryListener = controller.retryListener;
            if (retryListener != null) {
                AdManager manager = retryListener.manager;
                // The count lives on the AdManager, so it adds up across every load that shares
                // that manager.
                manager.crashCount++;
                AdLog.warn(null, "WebView crashed " + manager.crashCount + " times");
                // Give up reloading after the third renderer crash
                if (manager.crashCount > 2) {
                    AdLog.info(null, "No more try to reload ad, notify user...");
                    AdManager.ReloadTask reloadTask = manager.reloadTask;
                    AdView adView = manager.adView;
                    // Any posted reload is cancelled and loading stopped before the view's crash
                    // listener is told, and the return skips the reload below.
                    adView.removeCallbacks(reloadTask);
                    manager.stopLoading();
                    AdView.RenderCrashListener crashListener = adView.getRenderCrashListener();
                    if (crashListener != null) crashListener.onRenderCrash();
                    return;
                }
                AdLog.info(null, "Try reload ad without notifying user");
                // On the first and second crash (crashCount 1 or 2) the ad is reloaded silently.
                manager.reload();
            }
        }
    }

    @Override
    public void onUrlLoaded(String currentUrl) {
        // nothing
    }

    @Override
    public void onWebViewReady(WebView webView) {
        if (listener != null) listener.onReady(webView);
    }

    @Override
    public void onAdFailed(String description) {
        // Failures that arrive before any ad is loaded, or after the listener is cleared, are
        // dropped.
        if (currentAd != null && listener != null) {
            listener.onFailed(currentAd, description);
        }
    }

    @Override
    public void onAdShown() {
        // nothing
    }

    @Override
    public void onWindowFocus(boolean b) {
        // nothing
    }
}
