// Stand-in for the native document filter library com.dj.lib.ftt.FTT (libftt).
// Plain Java: mode 0 stretches the levels of each channel; mode 1 also whitens the light background.
package com.dj.lib.ftt;

import android.content.Context;
import android.graphics.Bitmap;

public class FTT {
    /** Filters the mutable bitmap in place; false when it cannot be written. */
    public static boolean filterBitmap(Context context, Bitmap bitmap, int mode) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) return false;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[][] hist = new int[3][256];
        for (int c : px) {
            hist[0][(c >> 16) & 0xff]++;
            hist[1][(c >> 8) & 0xff]++;
            hist[2][c & 0xff]++;
        }
        int[] lo = new int[3], hi = new int[3];
        int cut = px.length / 100;
        for (int ch = 0; ch < 3; ch++) {
            int acc = 0, i = 0;
            while (i < 255 && (acc += hist[ch][i]) <= cut) i++;
            lo[ch] = i;
            acc = 0; i = 255;
            while (i > 0 && (acc += hist[ch][i]) <= cut) i--;
            hi[ch] = Math.max(i, lo[ch] + 1);
        }
        for (int k = 0; k < px.length; k++) {
            int c = px[k];
            int[] v = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
            int sum = 0;
            for (int ch = 0; ch < 3; ch++) {
                int s = (v[ch] - lo[ch]) * 255 / (hi[ch] - lo[ch]);
                v[ch] = Math.max(0, Math.min(255, s));
                sum += v[ch];
            }
            if (mode == 1 && sum / 3 > 180) {
                v[0] = v[1] = v[2] = 255;
            }
            px[k] = (c & 0xff000000) | (v[0] << 16) | (v[1] << 8) | v[2];
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return true;
    }
}
