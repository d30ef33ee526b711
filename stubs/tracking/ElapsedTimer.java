// Stand-in for a library's elapsed-time tracker internal that kind 2 of app.click.CameraSetupRunnable (a merged lambda class
// that also holds a Moloco callback) drives; the renamed class is not served and no object of it exists here.
package tracking;

public final class ElapsedTimer {
    public boolean enabled;

    private ElapsedTimer() {
    }

    public int check(long now) {
        throw new UnsupportedOperationException("library internal");
    }

    public void start(long now) {
        throw new UnsupportedOperationException("library internal");
    }

    public void stop() {
        throw new UnsupportedOperationException("library internal");
    }
}
