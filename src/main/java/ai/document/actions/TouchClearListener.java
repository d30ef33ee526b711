/*
 * Touch listener that clears the adapter's current holder on every touch.
 */
package ai.document.actions;

import android.view.MotionEvent;
import android.view.View;

public final class TouchClearListener implements View.OnTouchListener {
    public final AiDocumentAdapter owner;

    public TouchClearListener(AiDocumentAdapter adapter) {
        owner = adapter;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        AiDocumentAdapter adapter = owner;
        adapter.currentHolder = null;
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}
