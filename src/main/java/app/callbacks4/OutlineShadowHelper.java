/*
 * Applies the given color to a view's spot shadow via setOutlineSpotShadowColor.
 */
package app.callbacks4;

import android.view.View;

public final class OutlineShadowHelper {
    public static void setSpotShadowColor(int color, View view) {
        view.setOutlineSpotShadowColor(color);
    }
}
