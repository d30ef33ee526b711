// Stand-in for GPUImage's GPUImage class (jp.co.cyberagent.android.gpuimage, minified as nd.a_2).
// The real one renders through OpenGL ES, which the host has not; this one runs the filter on the CPU.
package nd;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {
    private od.b_2 filter = new od.b_2();

    public a_2(Context context) {
    }

    /** setFilter */
    public void b(od.b_2 filter) {
        this.filter = filter == null ? new od.b_2() : filter;
    }

    /** getBitmapWithFilterApplied */
    public Bitmap a(Bitmap bitmap) {
        filter.runPending();
        Bitmap src = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        return filter.applyTo(src);
    }
}
