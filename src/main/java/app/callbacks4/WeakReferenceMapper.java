/*
 * Function object that casts its argument to WeakReference and returns Tg_2.a of it.
 */
package app.callbacks4;

import Fd.l_2;

import com.inmobi.media.Tg_2;

import java.lang.ref.WeakReference;

public final class WeakReferenceMapper implements l_2 {
    @Override // Fd.l_2
    public final Object invoke(Object obj) {
        return Tg_2.a((WeakReference) obj);
    }
}
