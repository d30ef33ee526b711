// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class J_2 {
    public Object w;
    public Clicks b;

    private J_2() {
    }

    public interface Clicks {
        void c(android.view.View view, v5_2 action);
    }
}
