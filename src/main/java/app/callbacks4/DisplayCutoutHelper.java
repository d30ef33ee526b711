/*
 * Sets a window's layoutInDisplayCutoutMode to 0, the platform's default cutout mode.
 */
package app.callbacks4;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void setDefaultCutoutMode(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 0;
    }
}
