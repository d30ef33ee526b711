// Stand-in for an internal class of an ad SDK's UI layer (renamed into ads.ui in the app); the SDK is not
// served. The app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class AutoCloseCountdown {
    public long remainingMillis;

    private AutoCloseCountdown() {
    }

    public void finish() {
        throw new UnsupportedOperationException("ad SDK internal");
    }

    public void scheduleTick() {
        throw new UnsupportedOperationException("ad SDK internal");
    }
}
