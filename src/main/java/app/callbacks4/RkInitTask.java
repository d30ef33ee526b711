/*
 * Runnable whose only job is calling the static rk.b().
 */
package app.callbacks4;

import com.inmobi.media.rk;

public final class RkInitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        rk.b();
    }
}
