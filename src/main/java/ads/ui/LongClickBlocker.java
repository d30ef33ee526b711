/*
 * Consumes every long click by returning true, so no further long-click handling runs.
 */
package ads.ui;

import android.view.View;

public final class LongClickBlocker implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View view) {
        int count = ClickCounter.count;
        return true;
    }
}
