// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class V6_2 {
    public Handler f;

    private V6_2() {
    }

    public interface Handler {
        void a(android.view.View view, int source);
    }
}
