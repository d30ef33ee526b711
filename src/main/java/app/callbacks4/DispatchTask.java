/*
 * Holds two objects and a kind; run sends kind 0 to Bi.a with an l_2 and an Ai, and any other kind
 * to p2_2.a with a p2_2 and the audio object in second.
 */
package app.callbacks4;

import Fd.l_2;

import com.inmobi.ads.InMobiAudio;
import com.inmobi.media.Ai;
import com.inmobi.media.Bi;
import com.inmobi.media.p2_2;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Arguments are cast only in run, so a wrong type fails there with ClassCastException.
     */
    public DispatchTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Bi.a((l_2) this.first, (Ai) this.second);
                return;
            default:
                p2_2.a((p2_2) this.first, (InMobiAudio) this.second);
                return;
        }
    }
}
