// Stand-in for Firebase Installations' CrossProcessLock: there is one process here, so no file lock is taken and
// acquire answers null (callers then rely on their in-process lock).
package app.installations;

import android.content.Context;

public final class ProcessLock {
    private ProcessLock() {}

    public static ProcessLock acquire(Context context) {
        return null;
    }

    public void release() {}
}
