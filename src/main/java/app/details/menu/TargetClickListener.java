/*
 * Handles clicks for three targets, chosen by kind. Kind 0 dismisses an AiDocumentSheet, and kind
 * 1 calls invoke on a b_2$a$a target if it isn't null. Any other kind reports SHOW_CONSENT to an
 * AdManagerBanner's debug listener.
 */
package app.details.menu;

import android.view.View;

import com.moloco.sdk.internal.publisher.nativead.b_2$a$a;

import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

public final class TargetClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    /**
     * The argument order is target then kind, the reverse of the other listeners in this package.
     */
    public TargetClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((AiDocumentSheet) target).dismissAllowingStateLoss();
                break;
            case 1: {
                b_2$a$a action = (b_2$a$a) target;
                // Only kind 1 tolerates a null target; the other branches would throw
                // NullPointerException.
                if (action != null) {
                    action.invoke();
                }
                break;
            }
            default: {
                AdManagerBanner.DebugTypeListener callback = ((AdManagerBanner) target).getListener();
                if (callback != null) {
                    callback.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_CONSENT);
                }
                break;
            }
        }
    }
}
