/*
 * Dispatches by kind on two stored objects: kind 0 calls Ej.d with an Ej and a String, kind 1
 * calls kb.b with a kb and its meta info, and any other kind hands an Exception to
 * binding.this$0.r.q.
 */
package app.callbacks4;

import N1.K_2;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.Ej;
import com.inmobi.media.kb;

public final class MultiActionTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiActionTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.kind) {
            case 0:
                Ej.d((Ej) obj2, (String) obj);
                return;
            case 1:
                kb.b((kb) obj2, (AdMetaInfo) obj);
                return;
            default:
                i2.t_2 dispatcher = (i2.t_2) obj2;
                // getClass only makes a null dispatcher throw NullPointerException before its b
                // chain is followed.
                dispatcher.getClass();
                int version = K_2.a_5;
                T1.C_2.b_2 binding = dispatcher.b;
                Exception exc = (Exception) obj;
                binding.this$0.r.q(exc);
                return;
        }
    }
}
