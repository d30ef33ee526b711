/*
 * Click listener whose kind picks one of three actions. Kind 0 forwards the click to
 * FilterActivity's toolImage, kind 1 starts the move-folder job for a MoveMelbeNoActivity, and any
 * other kind sends SHOW_STORAGE_PERMISSION to an AdManagerBanner's debug listener.
 */
package app.filter.ui;

import app.coroutine.Coroutines;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import app.dorsalio.MoveFolderJobKt;

import android.view.View;

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity;
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            View view2 = ((FilterActivity) this.target).toolImage;
            // When toolImage is null the click is dropped; otherwise performClick runs that view's
            // own click listener.
            if (view2 != null) {
                view2.performClick();
            }
        } else if (i == 1) {
            MoveFolderJobKt.startMoveFolder((MoveMelbeNoActivity) this.target);
        } else {
            AdManagerBanner.DebugTypeListener listener = ((AdManagerBanner) this.target).getListener();
            if (listener != null) {
                listener.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_STORAGE_PERMISSION);
            }
        }
    }
}
