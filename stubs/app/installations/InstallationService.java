// Stand-in for Firebase Installations (FirebaseInstallations) as the merged BackgroundTaskRunnable drives it: the
// Firebase servers cannot be reached here, so registering or refreshing a token fails with InstallationException.
package app.installations;

import app.core.AppInstance;
import app.installations.events.IdListener;
import app.installations.local.InstallationEntry;
import app.installations.local.InstallationStore;
import java.util.ArrayList;
import java.util.List;

public final class InstallationService {
    public static final Object LOCK = new Object();

    public final AppInstance app;
    public final InstallationStore store = new InstallationStore();
    public final TokenChecker tokenChecker = new TokenChecker();
    public final List<IdListener> listeners = new ArrayList<>();
    public String cachedId;
    private Exception lastError;
    private InstallationEntry lastSuccess;

    public InstallationService(AppInstance app) {
        this.app = app;
    }

    public InstallationEntry registerInstallation(InstallationEntry entry) throws InstallationException {
        throw new InstallationException();
    }

    public InstallationEntry fetchToken(InstallationEntry entry) throws InstallationException {
        throw new InstallationException();
    }

    public synchronized void notifyError(Exception e) {
        lastError = e;
    }

    public synchronized void notifySuccess(InstallationEntry entry) {
        lastSuccess = entry;
    }

    /** Whether an entry's auth token must be fetched again; entries here carry no token. */
    public static final class TokenChecker {
        public boolean needsRefresh(InstallationEntry entry) {
            return entry.getStatus() == InstallationStore.Status.REGISTERED;
        }
    }
}
