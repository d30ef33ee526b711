/*
 * Runnable whose only job is calling the static X3_2.a().
 */
package app.callbacks4;

import com.inmobi.media.X3_2;

public final class X3InitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        X3_2.a();
    }
}
