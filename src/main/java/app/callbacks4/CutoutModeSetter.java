/*
 * Lets window content extend into display cutout areas by setting the given layout params' cutout
 * mode to always, mutating them in place.
 */
package app.callbacks4;

import android.view.WindowManager;

/**
 * Sets {@code WindowManager.LayoutParams.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS}.
 */
public final class CutoutModeSetter {
    public static void allowCutoutOverlay(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
