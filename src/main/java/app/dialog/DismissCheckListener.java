/*
 * Forwards a dialog dismissal to the owning LocationDialog's listener, but only when the check box
 * exists and is ticked.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class DismissCheckListener implements DialogInterface.OnDismissListener {
    public final CheckBox checkBox;
    public final LocationDialog owner;

    public DismissCheckListener(CheckBox checkBox2, LocationDialog locationDialog) {
        this.checkBox = checkBox2;
        this.owner = locationDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        CheckBox checkBox3 = this.checkBox;
        // A null check box, an unticked box or a missing listener each turn the dismissal into a
        // no-op.
        if (checkBox3 != null && checkBox3.isChecked()) {
            LocationDialog.LocationListener locationListener = this.owner.getListener();
            if (locationListener != null) {
                locationListener.onDismiss();
            }
        }
    }
}
