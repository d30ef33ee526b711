/*
 * Runnable whose only job is calling the static Y5_2.H().
 */
package app.callbacks4;

import com.inmobi.media.Y5_2;

public final class Y5TaskH implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        Y5_2.H();
    }
}
