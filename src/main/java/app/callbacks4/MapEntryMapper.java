/*
 * Function object that casts each argument to Map.Entry and returns Tf_2.a of it.
 */
package app.callbacks4;

import Fd.l_2;

import com.inmobi.media.Tf_2;

import java.util.Map;

public final class MapEntryMapper implements l_2 {
    @Override // Fd.l_2
    public final Object invoke(Object obj) {
        return Tf_2.a((Map.Entry) obj);
    }
}
