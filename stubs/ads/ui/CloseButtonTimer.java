// Stand-in for an internal class of an ad SDK's UI layer (renamed into ads.ui in the app); the SDK is not
// served. The app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class CloseButtonTimer {
    public TimerListener timerListener;
    public long remainingMillis;
    public final CloseView closeView = null;
    public final Runnable tickRunnable = null;
    public final Ticker ticker = null;

    private CloseButtonTimer() {
    }

    public interface TimerListener {
        void onTick(double remainingSeconds);

        void onFinished(boolean closable);
    }

    public interface CloseView {
        void setCloseVisible(boolean visible);
    }

    public interface Ticker {
        void remove(Runnable runnable);
    }
}
