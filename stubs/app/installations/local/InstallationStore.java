// Stand-in for Firebase Installations' PersistedInstallation: the entry is kept in memory.
package app.installations.local;

public final class InstallationStore {
    public enum Status { ATTEMPT_MIGRATION, NOT_GENERATED, UNREGISTERED, REGISTERED, REGISTER_ERROR }

    private InstallationEntry entry = new InstallationEntry(null, Status.NOT_GENERATED);

    public synchronized InstallationEntry read() {
        return entry;
    }

    public synchronized InstallationEntry write(InstallationEntry entry) {
        this.entry = entry;
        return entry;
    }
}
