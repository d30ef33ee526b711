/*
 * Holds a zero DEFAULT_FLAGS constant and GlyphChecker, which asks a Paint whether it can render
 * the given text.
 */
package app.colorutil;

import android.graphics.Paint;

public final class PaintUtils {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new ThreadLocal<>();
    }

    public static final class GlyphChecker {
        public static boolean hasGlyph(Paint paint, String text) {
            return paint.hasGlyph(text);
        }
    }
}
