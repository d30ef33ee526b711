/*
 * Runnable whose only job is calling the static Gm.b().
 */
package app.callbacks4;

import com.inmobi.media.Gm;

public final class GmInitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        Gm.b();
    }
}
