/*
 * Returns the insets for type mask 128 from the given WindowInsets.
 */
package app.callbacks4;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsHelper {
    public static Insets getInsetsForType(WindowInsets windowInsets) {
        return windowInsets.getInsets(128);
    }
}
