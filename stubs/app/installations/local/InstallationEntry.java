// Stand-in for Firebase Installations' PersistedInstallationEntry: the installation id and its registration status.
package app.installations.local;

public final class InstallationEntry {
    public final String id;
    public final InstallationStore.Status registrationStatus;

    public InstallationEntry(String id, InstallationStore.Status registrationStatus) {
        this.id = id;
        this.registrationStatus = registrationStatus;
    }

    public InstallationStore.Status getStatus() {
        return registrationStatus;
    }
}
