// Stand-in for an internal class of the myTarget/VK ads SDK (UI layer, renamed into the app's packages), which is
// not served here. The app's merged lambda classes name it only in branches that objects of the SDK reach.
package ads;

public final class ControlPresenter {
    private ControlPresenter() {
    }

    public interface ClickHandler extends ControlHost.Listener {
        void handleClick(int clickType, ClickEvent event);
    }
}
