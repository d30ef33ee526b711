/*
 * Dialog click listener that passes the stored WebView geolocation callback and origin, with the
 * dialog and the clicked button, to ij.b.
 */
package app.callbacks4;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.inmobi.media.ij;

public final class GeoPermissionDenyListener implements DialogInterface.OnClickListener {
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    /**
     * The origin comes first here but second in the ij.b call, after the callback.
     */
    public GeoPermissionDenyListener(String str, GeolocationPermissions.Callback callback) {
        this.callback = callback;
        this.origin = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        ij.b(this.callback, this.origin, dialogInterface, which);
    }
}
