/*
 * Packs the arguments of one of two deferred calls into a Runnable. The constructor used sets
 * kind, and run then either calls ub_2.e with two strings or builds a value through c0_2.a from a
 * zb.b_2 config and a Context and hands it to c0_2.b.
 */
package app.callbacks4;

import android.content.Context;

import com.inmobi.media.ub_2;

import ads.ui.c0_2;

import qb.a_2;

public final class DeferredCallTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object extra;
    public final String label;

    /**
     * Kind 0: str is stored in label and str2 in extra, and run passes them to ub_2.e in that
     * order after the target.
     */
    public DeferredCallTask(ub_2 target, String str, String str2) {
        this.kind = 0;
        this.payload = target;
        this.label = str;
        this.extra = str2;
    }

    /**
     * Kind 1: label becomes the first argument of c0_2.a, ahead of the config fields and the
     * context.
     */
    public DeferredCallTask(String str, zb.b_2 config, Context context) {
        this.kind = 1;
        this.label = str;
        this.payload = config;
        this.extra = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                String str = this.label;
                String str2 = (String) this.extra;
                ub_2.e((ub_2) this.payload, str, str2);
                return;
            default:
                zb.b_2 config = (zb.b_2) this.payload;
                String str3 = config.a;
                boolean flag = config.a();
                a_2 extras = config.k;
                String str4 = config.i;
                c0_2.b(c0_2.a(this.label, str3, config.b, config.g, config.h, config.n, config.l, config.j, extras, str4, config.c, config.d, flag, (Context) this.extra));
                return;
        }
    }
}
