/*
 * Click handler with three actions chosen by kind: 0 sends a header click to the folder activity,
 * 1 dismisses an options dialog, and any other kind reports the SHOW_SYNC_NEW_TIP debug type to
 * the banner's listener.
 */
package ai.document.actions;

import android.view.View;

import ads.OptionsDialog;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

public final class SwitchClickListenerB implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SwitchClickListenerB(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Target is cast per branch, so its type must match what the kind expects or a
        // ClassCastException is thrown.
        Object obj = target;
        switch (kind) {
            case 0: {
                int index = MelbeNoActivity.NO_FOLDER;
                ((MelbeNoActivity) obj).handleHeaderClick();
                return;
            }
            case 1: {
                ((OptionsDialog) obj).dismiss();
                return;
            }
            default: {
                AdManagerBanner.DebugTypeListener listener = ((AdManagerBanner) obj).getListener();
                // When no listener is set on the banner, the click is ignored.
                if (listener != null) {
                    listener.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_SYNC_NEW_TIP);
                    return;
                }
                return;
            }
        }
    }
}
