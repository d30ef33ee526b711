/*
 * Click handler whose kind picks the action. Kind 0 forwards to a document popup's listener and
 * dismisses the popup window. Any other kind tells an adjust filter view's listener that the mode
 * changed to false and hides the given view. Target and popup are cast to the types that the
 * chosen branch expects.
 */
package ai.document.actions;

import android.view.View;
import android.widget.PopupWindow;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView;

public final class SwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object popup;

    public SwitchClickListener(int kind, Object target, Object popup) {
        this.kind = kind;
        this.target = target;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ((AiDocumentPopup) target).listener.onOptionTwo();
                ((PopupWindow) popup).dismiss();
                return;
            }
            default: {
                AdjustFilterBottomView.AdjustListener adjustListener = ((AdjustFilterBottomView) target).getListener();
                if (adjustListener != null) {
                    adjustListener.onModeChanged(false);
                }
                ((View) popup).setVisibility(View.GONE);
                return;
            }
        }
    }
}
