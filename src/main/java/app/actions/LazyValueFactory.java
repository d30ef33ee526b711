/*
 * Returns a value chosen by the stored case number each time invoke() runs, and holds no target
 * object. Case 0 yields Kotlin's Unit, and any number above 3 takes the last case.
 */
package app.actions;

import com.inmobi.media.If_2;
import com.inmobi.media.Y5_2;

import java.lang.annotation.Annotation;

public final class LazyValueFactory implements Fd.a_2 {
    public final int index;

    public LazyValueFactory(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return kotlin.Unit.INSTANCE;
            case 1:
                // Matches the enum's values in order with the five names start, center, end, left
                // and right; the annotation array has one null slot for each name.
                return ie.y_2.a("com.moloco.sdk.internal.ortb.model.HorizontalAlignment", com.moloco.sdk.internal.ortb.model.w_2.values(), new String[]{"start", "center", "end", "left", "right"}, new Annotation[][]{null, null, null, null, null});
            case 2:
                return new com.moloco.sdk.internal.services.j_2(com.moloco.sdk.internal.android_context.b_2.a(null));
            case 3:
                return If_2.i();
            default:
                return Y5_2.b();
        }
    }
}
