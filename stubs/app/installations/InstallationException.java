// Stand-in for Firebase Installations' FirebaseInstallationsException.
package app.installations;

/**
 * Unlike FirebaseInstallationsException, carries no Status code.
 */
public class InstallationException extends Exception {
    public InstallationException() {
        super("Firebase Installations Service is unavailable.");
    }

    public InstallationException(String message) {
        super(message);
    }
}
