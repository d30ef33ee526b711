// Stand-in for FirebaseApp as the Firebase Installations copy (app.installations) uses it: the application context
// and the "not deleted" check.
package app.core;

import android.content.Context;

public final class AppInstance {
    public final Context applicationContext;
    private volatile boolean deleted;

    public AppInstance(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public void delete() {
        deleted = true;
    }

    public void ensureActive() {
        if (deleted) {
            throw new IllegalStateException("AppInstance was deleted");
        }
    }
}
