/*
 * Forwards a dialog cancel to the CancelHost's cancelCallback. The callback is called without a
 * null check, so the host needs one set by then.
 */
package app.ui.listener;

import android.content.DialogInterface;

public final class HostCancelListener implements DialogInterface.OnCancelListener {
    public final CancelHost host;

    public HostCancelListener(CancelHost host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        CancelHost host1 = host;
        CancelHost.CancelCallback callback = host1.cancelCallback;
        callback.onCancelled();
    }


}
