/*
 * Sends every touch to wd_2.a, and its boolean result decides whether the event is consumed.
 */
package app.callbacks4;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.wd_2;

public final class ViewTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return wd_2.a(view, motionEvent);
    }
}
