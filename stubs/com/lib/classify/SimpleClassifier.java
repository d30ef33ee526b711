// Stand-in for the native document/photo classifier com.lib.classify.SimpleClassifier.
// Plain Java: the share of colourful or mid-tone pixels (0 = plain document, 1 = photo); the model file is not read.
package com.lib.classify;

import android.graphics.Bitmap;

public class SimpleClassifier {
    public static float classifyBitmap(Bitmap bitmap, String modelPath) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / 256);
        int total = 0, photo = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = bitmap.getPixel(x, y);
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
                int lum = (r * 3 + g * 6 + b) / 10;
                if (max - min > 60 || (lum > 60 && lum < 170)) photo++;
                total++;
            }
        }
        return total == 0 ? 0f : (float) photo / total;
    }
}
