// Stand-in for GPUImage's GPUImageFilter (minified as od.b_2): a filter with a queue of pending
// tasks. The CPU stand-in renderer nd.a_2 calls applyTo; this base filter copies the pixels unchanged.
package od;

import android.graphics.Bitmap;

import java.util.LinkedList;

public class b_2 {
    /** runOnDraw queue: tasks run before the next render. */
    public final LinkedList<Runnable> queue = new LinkedList<>();
    /** Second input image set by a queued d_2 task (two-input filters). */
    public Bitmap secondInput;

    public void runPending() {
        while (true) {
            Runnable r;
            synchronized (queue) {
                r = queue.poll();
            }
            if (r == null) return;
            r.run();
        }
    }

    /** Renders this filter over the ARGB_8888 source and returns a new bitmap. */
    public Bitmap applyTo(Bitmap src) {
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }
}
