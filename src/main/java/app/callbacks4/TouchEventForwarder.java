/*
 * Touch listener that leaves the decision to lj.a; its boolean result tells the view whether the
 * event was consumed.
 */
package app.callbacks4;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.lj;

public final class TouchEventForwarder implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return lj.a(view, motionEvent);
    }
}
