/*
 * Dialog click listener that passes the stored WebView geolocation callback and origin, with the
 * dialog and the clicked button, to ij.a.
 */
package app.callbacks4;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.inmobi.media.ij;

public final class GeoPermissionAllowListener implements DialogInterface.OnClickListener {
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    /**
     * The origin comes first here but second in the ij.a call, after the callback.
     */
    public GeoPermissionAllowListener(String str, GeolocationPermissions.Callback callback) {
        this.callback = callback;
        this.origin = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ij.a(this.callback, this.origin, dialogInterface, which);
    }
}
