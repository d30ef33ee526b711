// Stand-in for the native image/document effect pipeline (cvlib DocFilter, an OpenCV-based .so).
// Plain Java: image effect = mild level stretch with saturation kept; doc effect = shadow removal by
// dividing each pixel by a blurred background estimate.
package pdf.scanner.scannerapp.free.pdfscanner.cvlib;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * nativeInitRenderPipeline stores the input in a static field and clears both results. Each
 * process method builds its result from that input, and each getter returns null until its process
 * has run. execute only queues tasks on one shared thread.
 */
public class DocFilter {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static Bitmap input;
    private static Bitmap imageResult;
    private static Bitmap docResult;

    /** The native pipeline is single-threaded; every call goes through this executor. */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void nativeInitRenderPipeline(Bitmap bitmap) {
        input = bitmap;
        imageResult = null;
        docResult = null;
    }

    public static void nativeImageEffectProcess() {
        Bitmap out = input.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        int min = 255, max = 0;
        for (int c : px) {
            int l = lum(c);
            if (l < min) min = l;
            if (l > max) max = l;
        }
        int range = Math.max(1, max - min);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = clamp((((c >> 16) & 0xff) - min) * 255 / range);
            int g = clamp((((c >> 8) & 0xff) - min) * 255 / range);
            int b = clamp(((c & 0xff) - min) * 255 / range);
            px[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        imageResult = out;
    }

    public static Bitmap nativeGetImageProcessResult() {
        return imageResult;
    }

    public static void nativeDocEffectProcess() {
        int w = input.getWidth(), h = input.getHeight();
        int[] px = new int[w * h];
        input.getPixels(px, 0, w, 0, 0, w, h);
        int cell = Math.max(8, Math.max(w, h) / 16);
        int cw = (w + cell - 1) / cell, chh = (h + cell - 1) / cell;
        int[] bg = new int[cw * chh];
        for (int cy = 0; cy < chh; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int best = 0;
                for (int y = cy * cell; y < Math.min(h, (cy + 1) * cell); y += 2) {
                    for (int x = cx * cell; x < Math.min(w, (cx + 1) * cell); x += 2) {
                        best = Math.max(best, lum(px[y * w + x]));
                    }
                }
                // The floor of 1 keeps the later division by the background from dividing by zero
                // on black cells.
                bg[cy * cw + cx] = Math.max(1, best);
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = px[i];
                int b = bg[(y / cell) * cw + (x / cell)];
                int r = clamp(((c >> 16) & 0xff) * 255 / b);
                int g = clamp(((c >> 8) & 0xff) * 255 / b);
                int bl = clamp((c & 0xff) * 255 / b);
                px[i] = (c & 0xff000000) | (r << 16) | (g << 8) | bl;
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        docResult = out;
    }

    public static Bitmap nativeGetDocProcessResult() {
        return docResult;
    }

    private static int lum(int c) {
        return (((c >> 16) & 0xff) * 3 + ((c >> 8) & 0xff) * 6 + (c & 0xff)) / 10;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
