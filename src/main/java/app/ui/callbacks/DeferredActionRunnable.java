/*
 * Runs one deferred step chosen by the action code: code 0 starts a MediaPlayerHolder's
 * slideAnimator, and any other code makes an AdLoadTask's holder visible.
 */
package app.ui.callbacks;

import ads.ui.AdLoadTask;

public final class DeferredActionRunnable implements Runnable {
    public final int action;
    public final Object target;

    public DeferredActionRunnable(Object obj, int type) {
        this.action = type;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                ((MediaPlayerHolder) target).slideAnimator.start();
                break;
            }
            default: {
                AdLoadTask task = (AdLoadTask) target;
                if (task.holder != null) {
                    task.holder.setVisible(true);
                    // Clearing holder after showing it makes any later run a no-op.
                    task.holder = null;
                }
                break;
            }
        }
    }
}
