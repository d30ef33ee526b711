// Stand-in for an internal class of the myTarget/VK ads SDK (UI layer, renamed into the app's packages), which is
// not served here. The app's merged lambda classes name it only in branches that objects of the SDK reach.
package ads;

public final class EventSink {
    public android.widget.Button primaryButton;
    public android.widget.Button secondaryButton;
    public EventData eventData;

    private EventSink() {
    }
}
