// Stand-in for GPUImage's GPUImageFilterGroup (minified as od.c_2): runs its filters in list order.
package od;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class c_2 extends b_2 {
    private final List<b_2> filters;

    public c_2(List<? extends b_2> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    public Bitmap applyTo(Bitmap src) {
        Bitmap out = src;
        for (b_2 f : filters) {
            f.runPending();
            out = f.applyTo(out);
        }
        return out == src ? src.copy(Bitmap.Config.ARGB_8888, true) : out;
    }
}
