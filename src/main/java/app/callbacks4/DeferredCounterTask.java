/*
 * Runs Qm.a on a Qm target for kind 0, or one count-down step on a c_2 for any other kind.
 */
package app.callbacks4;

import com.inmobi.media.Qm;

import i2.c_2;

public final class DeferredCounterTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredCounterTask(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Qm.a((Qm) this.target);
                return;
            default:
                c_2 counterGroup = (c_2) this.target;
                // Each run lowers l by one and calls d.a() exactly when it reaches 0, e.g. l = 1
                // becomes 0 and fires; if l was already 0 it becomes -1, stays there, and the run
                // throws IllegalStateException with message -1.
                int remaining = counterGroup.l - 1;
                counterGroup.l = remaining;
                if (remaining <= 0) {
                    if (remaining < 0) {
                        throw new IllegalStateException(String.valueOf(counterGroup.l));
                    }
                    counterGroup.d.a();
                    return;
                }
                return;
        }
    }
}
