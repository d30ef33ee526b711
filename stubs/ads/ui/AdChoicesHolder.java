// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class AdChoicesHolder {
    public Menu menu;
    public String url;

    private AdChoicesHolder() {
    }

    public interface Menu {
        boolean isShowing();

        void show(android.content.Context context);
    }

    public AdChoicesController controller;
    public android.view.View anchorView;
}
