// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class G6_2 {
    private G6_2() {
    }

    public static void d(Object target, String event, int kind, Object extra) {
        throw new UnsupportedOperationException("myTarget SDK internal");
    }
}
