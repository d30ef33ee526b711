/*
 * Function object that casts its argument to String and returns Fh_2.a of it.
 */
package app.callbacks4;

import Fd.l_2;

import com.inmobi.media.Fh_2;

public final class StringToFhMapper implements l_2 {
    @Override // Fd.l_2
    public final Object invoke(Object obj) {
        return Fh_2.a((String) obj);
    }
}
