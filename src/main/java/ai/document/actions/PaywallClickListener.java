/*
 * Kind 0 asks a folder menu's listener to delete folders and then closes the popup. Any other kind
 * opens ad choices for an AdChoicesHolder, with second holding the AdChoicesOptions.
 */
package ai.document.actions;

import android.view.View;
import android.widget.PopupWindow;

import ads.ui.AdChoicesController;
import ads.ui.AdChoicesHolder;
import ads.ui.AdChoicesOptions;
import ads.ui.AdNavigator;

import pdf.scanner.scannerapp.free.pdfscanner.process.file.FolderMoreMenu;

public final class PaywallClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public PaywallClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((FolderMoreMenu) this.first).listener.onDeleteFolders();
                ((PopupWindow) this.second).dismiss();
                return;
            default:
                {
                    AdChoicesHolder holder = (AdChoicesHolder) this.first;
                    AdChoicesController controller = holder.controller;
                    // Nothing happens while the controller is already showing, so repeated taps
                    // don't open it again.
                    if (controller == null || !controller.isShowing()) {
                        AdChoicesController current = holder.controller;
                        View anchorView = holder.anchorView;
                        if (current == null) {
                            // Without a controller, the URL from the options is opened through
                            // AdNavigator with the anchor view's context. Otherwise the controller
                            // is shown with that context.
                            AdNavigator.open(((AdChoicesOptions) this.second).url, null, null, null, anchorView.getContext());
                        } else {
                            current.show(anchorView.getContext());
                        }
                    }
                    return;
                }
        }
    }
}
