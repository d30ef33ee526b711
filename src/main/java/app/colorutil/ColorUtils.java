/*
 * Converts XYZ to opaque sRGB, derives relative luminance through XYZ, composites ARGB colors and
 * replaces alpha. getLuminance writes its XYZ triple into a per-thread array, so calls after the
 * first on a thread allocate nothing. compositeColors computes the combined alpha once and hands
 * it to blendChannel for every channel.
 */
package app.colorutil;

import android.graphics.Color;

public final class ColorUtils {
    // Per-thread scratch buffer for XYZ components.
    public static final ThreadLocal<double[]> xyzCache = new ThreadLocal<>();

    // Converts CIE XYZ values (0..100 scale) to an opaque sRGB color.
    public static int xyzToColor(double x, double y, double z) {
        double r = (((-0.4986d) * z) + (((-1.5372d) * y) + (x * 3.2406d))) / 100.0d;
        double g = ((0.0415d * z) + ((1.8758d * y) + ((-0.9689d) * x))) / 100.0d;
        double b = ((((-0.204d) * y) + (x * 0.0557d)) + (1.057d * z)) / 100.0d;
        // Above 0.0031308 the 1/2.4 power curve is used, otherwise a linear slope, which also
        // keeps negative values out of Math.pow; r = 0.002 gives 0.02584, which becomes byte 7.
        double red = r > 0.0031308d ? (Math.pow(r, 0.4166666666666667d) * 1.055d) - 0.055d : r * 12.92d;
        double green = g > 0.0031308d ? (Math.pow(g, 0.4166666666666667d) * 1.055d) - 0.055d : g * 12.92d;
        double blue = b > 0.0031308d ? (Math.pow(b, 0.4166666666666667d) * 1.055d) - 0.055d : b * 12.92d;
        // Out-of-gamut values are clamped: r = 1.2 encodes to about 1.083, rounds to 276 and
        // becomes 255.
        int redByte = (int) Math.round(red * 255.0d);
        if (redByte < 0) {
            redByte = 0;
        } else if (redByte > 255) {
            redByte = 255;
        }
        int greenByte = (int) Math.round(green * 255.0d);
        if (greenByte < 0) {
            greenByte = 0;
        } else if (greenByte > 255) {
            greenByte = 255;
        }
        int blueByte = (int) Math.round(blue * 255.0d);
        return android.graphics.Color.rgb(redByte, greenByte, blueByte >= 0 ? blueByte > 255 ? 255 : blueByte : 0);
    }

    // Relative luminance (0..1), taken from the Y component of the color's XYZ form.
    public static double getLuminance(int color) {
        ThreadLocal<double[]> threadLocal = xyzCache;
        double[] xyz = threadLocal.get();
        if (xyz == null) {
            xyz = new double[3];
            threadLocal.set(xyz);
        }
        int red = android.graphics.Color.red(color);
        int green = android.graphics.Color.green(color);
        int blue = android.graphics.Color.blue(color);
        // Fails only if other code stored an array of another length in the public xyzCache.
        if (xyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
        double r = red / 255.0d;
        if (r < 0.04045d) {
            r /= 12.92d;
        } else {
            r = Math.pow((r + 0.055d) / 1.055d, 2.4d);
        }
        double g = green / 255.0d;
        if (g < 0.04045d) {
            g /= 12.92d;
        } else {
            g = Math.pow((g + 0.055d) / 1.055d, 2.4d);
        }
        double b = blue / 255.0d;
        if (b < 0.04045d) {
            b /= 12.92d;
        } else {
            b = Math.pow((b + 0.055d) / 1.055d, 2.4d);
        }
        // X and Z stay in the shared array. Only Y is returned, scaled to 0..1, so white gives
        // 0.2126 + 0.7152 + 0.0722 = 1.0.
        xyz[0] = ((b * 0.1805d) + ((g * 0.3576d) + (r * 0.4124d))) * 100.0d;
        xyz[1] = ((b * 0.0722d) + ((g * 0.7152d) + (r * 0.2126d))) * 100.0d;
        xyz[2] = ((b * 0.9505d) + ((g * 0.1192d) + (r * 0.0193d))) * 100.0d;
        return xyz[1] / 100.0d;
    }

    // Draws foreground over background and returns the combined color.
    public static int compositeColors(int foreground, int background) {
        int bgAlpha = android.graphics.Color.alpha(background);
        int fgAlpha = android.graphics.Color.alpha(foreground);
        // Alpha 128 over an opaque background gives 255 - 127*0/255 = 255. Two fully transparent
        // colors give 0.
        int alpha = 255 - (((255 - fgAlpha) * (255 - bgAlpha)) / 255);
        return android.graphics.Color.argb(alpha, blendChannel(android.graphics.Color.red(foreground), fgAlpha, android.graphics.Color.red(background), bgAlpha, alpha), blendChannel(android.graphics.Color.green(foreground), fgAlpha, android.graphics.Color.green(background), bgAlpha, alpha), blendChannel(android.graphics.Color.blue(foreground), fgAlpha, android.graphics.Color.blue(background), bgAlpha, alpha));
    }

    public static int blendChannel(int fg, int fgAlpha, int bg, int bgAlpha, int alpha) {
        // Both inputs are fully transparent here, and returning early avoids dividing by zero.
        if (alpha == 0) {
            return 0;
        }
        // Red 255 at alpha 128 over opaque red 0 gives (127*0 + 255*255*128) / (255*255) = 128,
        // truncated by integer division.
        return (((255 - fgAlpha) * (bg * bgAlpha)) + (fg * 255 * fgAlpha)) / (alpha * 255);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // 0xFF336699 with alpha 128 becomes 0x80336699.
        return (color & 16777215) | (alpha << 24);
    }
}
