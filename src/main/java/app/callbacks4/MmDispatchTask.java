/*
 * Runnable whose only action is calling Mm.d().
 */
package app.callbacks4;

import com.inmobi.media.Mm;

public final class MmDispatchTask implements Runnable {
    @Override
    public final void run() {
        Mm.d();
    }
}
