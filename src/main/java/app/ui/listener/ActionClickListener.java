/*
 * Routes a view click by kind. Kind 0 calls a BottomFilterDialog's cancel callback and dismisses
 * the dialog, 1 hands the click to MolocoNativeAd.a, and 2 passes a new AdClickInfo to an
 * AdClickHolder's handler. Any other kind sends SHOW_APPLY_ALL_TIP to an AdManagerBanner's
 * listener. The casts happen at click time, not at construction.
 */
package app.ui.listener;

import android.view.View;

import com.google.ads.mediation.moloco.MolocoNativeAd;

import ads.ui.AdClickHolder;
import ads.ui.AdClickInfo;

import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner;

/**
 * Click handler shared by several views. kind selects the branch, and target must match that
 * branch's cast. Kinds above 2 are treated as an AdManagerBanner.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Object obj = target;
        switch (kind) {
            case 0:
                BottomFilterDialog dialog = (BottomFilterDialog) obj;
                // The callback runs before dismiss and only if one is set; the dialog is dismissed
                // either way.
                BottomFilterDialog.CancelCallback callback = dialog.cancelCallback;
                if (callback != null) {
                    callback.onCancelled();
                }
                dialog.dismiss();
                return;
            case 1:
                MolocoNativeAd.a((MolocoNativeAd) obj, view);
                return;
            case 2:
                AdClickHolder adHolder = (AdClickHolder) obj;
                // A new, empty AdClickInfo is created on every click.
                AdClickInfo adClickInfo = new AdClickInfo();
                adHolder.handler.onAdClick(view, adClickInfo);
                return;
            default:
                AdManagerBanner helper = (AdManagerBanner) obj;
                AdManagerBanner.DebugTypeListener listener = helper.getListener();
                if (listener != null) {
                    listener.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_APPLY_ALL_TIP);
                }
                return;
        }

    }
}
