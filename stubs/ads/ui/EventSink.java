// Stand-in for an internal class of an ad SDK's UI layer (renamed into ads.ui in the app); the SDK is not
// served. The app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class EventSink {
    public ResultHandler handler;
    public android.view.View button;

    private EventSink() {
    }
}
