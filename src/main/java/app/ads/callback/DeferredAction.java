/*
 * Runs one of three actions later on a view, chosen by kind: 0 runs the pending work of a
 * DriveClient, 1 passes the view to v9_2.a, and any other value wraps an AppCompatTextView's text
 * to width 0.
 */
package app.ads.callback;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.inmobi.media.r6_2;
import com.inmobi.media.v9_2;

import app.util4.TextViewUtils;

public final class DeferredAction implements Runnable {

    public final int kind;
    public final View view;

    public DeferredAction(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        // The view must have the type that kind expects, or the cast throws ClassCastException
        // here at run time rather than at construction.
        switch (kind) {
            case 0:
                DriveClient.runPending((DriveClient) view);
                break;
            case 1:
                v9_2.a((r6_2) view);
                break;
            default:
                TextViewUtils.wrapTextToWidth((AppCompatTextView) view, 0);
                break;
        }
    }
}
