/*
 * Settles the task behind completer when zzb delivers a result. The status and a zzab wrapping the
 * PendingIntent go to TaskUtil.a together with the completion source.
 */
package app.pendingintent.tasks;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.fido.zzab;
import com.google.android.gms.internal.fido.zzac;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingIntentTaskCallbackB extends zzac {
    public final TaskCompletionSource completer;

    public PendingIntentTaskCallbackB(TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final void zzb(Status status, PendingIntent intent) {
        TaskUtil.a(status, new zzab(intent), this.completer);
    }
}
