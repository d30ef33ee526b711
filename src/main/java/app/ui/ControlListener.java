/*
 * Adapts one target to two roles. As a time converter, it maps a time to an index. As an item
 * click listener, it forwards clicks from enabled views to a DeleteFileCall's listener with action
 * id 1.
 */
package app.ui;

import common.InsertFilesCall;

import seek.NativeAdCallback;
import seek.Seeker;

import android.view.View;

import ads.ui.BaseControl;
import ads.ui.ControlPanel;
import ads.ui.DeleteFileCall;
import ads.ui.ItemEvent;

public final class ControlListener implements Seeker.TimeConverter, DeleteFileCall.ItemClickListener {

    public final Object target;

    public ControlListener(Object target) {
        this.target = target;
    }

    @Override
    public final long scaleTime(long millis) {
        NativeAdCallback c = (NativeAdCallback) target;
        // The value is millis times rate divided by one million, passed to clamp with bounds 0 and
        // total minus 1. For example, 2,000,000 at rate 30 gives 60.
        return InsertFilesCall.clamp((millis * c.rate) / 1000000, 0,
                c.total - 1);
    }

    @Override
    public final void onItemClick(View view, ItemEvent item) {
        DeleteFileCall st = (DeleteFileCall) target;
        if (!view.isEnabled()) return;
        BaseControl.Listener adapter = st.listener;
        if (adapter != null) {
            ((ControlPanel.ActionHandler) adapter).onAction(1, item);
        }
    }
}
