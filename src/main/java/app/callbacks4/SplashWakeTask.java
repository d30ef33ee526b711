/*
 * Runs Qm.b on a Qm target for kind 0; any other kind calls proceed(1) on a SplashActivity target.
 */
package app.callbacks4;

import com.inmobi.media.Qm;

import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity;

public final class SplashWakeTask implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Arguments come as target then kind, the reverse order of the three-field tasks.
     */
    public SplashWakeTask(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Qm.b((Qm) this.target);
                return;
            default:
                SplashActivity splashActivity = (SplashActivity) this.target;
                int state = SplashActivity.launchState;
                splashActivity.proceed(1);
                return;
        }
    }
}
