/*
 * Returns true for every long press, so the view consumes it.
 */
package ai.document.actions;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
