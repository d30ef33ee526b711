// Stand-in for the native MNN edge-detection helper (com.lib.detect.edge, libMNN + model).
// Plain Java: instead of the neural net it marks the pixels that differ from the border colour.
package com.lib.detect.edge;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicLong;

public class MNNDetectEdgeNativeHelper {
    private static final AtomicLong NEXT = new AtomicLong(1);

    /** Result of one detection: a width x height mask, 1 where the document is. */
    public static class EdgeInfo {
        public final int width;
        public final int height;
        public final byte[] mask;

        public EdgeInfo(int width, int height, byte[] mask) {
            this.width = width;
            this.height = height;
            this.mask = mask;
        }
    }

    public static long createSession(String modelPath) {
        return NEXT.getAndIncrement();
    }

    public static void releaseSession(long handle) {
    }

    /** Null when the bitmap is unusable. */
    public static EdgeInfo processImageWithMNN(long handle, Bitmap bitmap) {
        if (handle == 0 || bitmap == null || bitmap.isRecycled()) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w < 4 || h < 4) return null;
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        long sum = 0;
        int n = 0;
        for (int x = 0; x < w; x++) { sum += lum(px[x]) + lum(px[(h - 1) * w + x]); n += 2; }
        for (int y = 0; y < h; y++) { sum += lum(px[y * w]) + lum(px[y * w + w - 1]); n += 2; }
        int border = (int) (sum / n);
        byte[] mask = new byte[w * h];
        for (int i = 0; i < px.length; i++) {
            if (Math.abs(lum(px[i]) - border) > 40) mask[i] = 1;
        }
        return new EdgeInfo(w, h, mask);
    }

    private static int lum(int c) {
        return (((c >> 16) & 0xff) * 3 + ((c >> 8) & 0xff) * 6 + (c & 0xff)) / 10;
    }
}
