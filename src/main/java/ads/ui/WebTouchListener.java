/*
 * Routes touch events from two kinds of web view to their gesture detectors. Kind 0 treats the
 * owner as an MRAID gesture detector, and any other kind treats it as a banner web view and reads
 * that view's detector. Down events are forwarded, move events only while inside the view's
 * bounds, and up events mark the web view behind the click listener as user-clicked. It returns
 * false for every event, so the event is never reported as consumed.
 */
package ads.ui;

import android.view.MotionEvent;
import android.view.View;

import logging.AppLog;

public final class WebTouchListener implements View.OnTouchListener {
    /**
     * The value 0 selects the MRAID path, and every other value selects the banner path.
     */
    public final int kind;
    public final Object owner;

    public WebTouchListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                // This cast assumes kind 0 is only ever paired with an MRAID gesture detector as
                // owner.
                MraidWebView.ViewGestureDetector fl = (MraidWebView.ViewGestureDetector) owner;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fl.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (fl.view != null) {
                            float x = event.getX();
                            float y = event.getY();
                            View view = fl.view;
                            // Edges count as inside: with a width of 300, a move at x = 300 is
                            // forwarded and one at x = 301 is dropped.
                            if (x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight()) {
                                fl.onTouchEvent(event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (fl.clickListener != null) {
                            AppLog.log(null, "MraidWebView$ViewGestureDetector: Gestures - user clicked");
                            // The listener's webView must be an MraidWebView, or this cast throws
                            // ClassCastException.
                            MraidWebView js = (MraidWebView) fl.clickListener.webView;
                            js.userClicked = true;
                        } else {
                            AppLog.log(null, "MraidWebView$ViewGestureDetector: View's onUserClick() is not registered");
                        }
                        break;
                }
                return false;
            }
            default: {
                // Unlike kind 0, the owner here is the banner view itself, and its detector is
                // read again on each event.
                BannerWebView.ViewGestureDetector fl = ((BannerWebView) owner).gestureDetector;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (fl.swipeListener != null) {
                            throw null;
                        }
                        fl.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (fl.view != null) {
                            float x = event.getX();
                            float y = event.getY();
                            View view = fl.view;
                            if (x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight()) {
                                fl.onTouchEvent(event);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (fl.swipeListener != null) {
                            throw null;
                        }
                        if (fl.clickListener != null) {
                            AppLog.log(null, "BannerWebView$ViewGestureDetector: Gestures - user clicked");
                            BannerWebView js = (BannerWebView) fl.clickListener.webView;
                            js.userClicked = true;
                            // Breaking here skips the log line below, which is reached only when
                            // no click listener is set.
                            break;
                        }
                        AppLog.log(null, "BannerWebView$ViewGestureDetector: View's onUserClick() is not registered");
                        break;
                }
                return false;
            }
        }
    }
}
