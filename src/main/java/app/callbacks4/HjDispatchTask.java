/*
 * Runnable whose only action is calling hj.c().
 */
package app.callbacks4;

import com.inmobi.media.hj;

public final class HjDispatchTask implements Runnable {
    @Override
    public final void run() {
        hj.c();
    }
}
