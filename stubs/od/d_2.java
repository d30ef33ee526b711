// Stand-in for GPUImage's two-input filter "set second image" task (minified as od.d_2).
package od;

import android.graphics.Bitmap;

public class d_2 implements Runnable {
    private final b_2 filter;
    private final Bitmap bitmap;

    public d_2(b_2 filter, Bitmap bitmap) {
        this.filter = filter;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        filter.secondInput = bitmap;
    }
}
