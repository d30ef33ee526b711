// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class AdNavigator {
    private AdNavigator() {
    }

    public static void open(String url, Object a, Object b, Object c, android.content.Context context) {
        throw new UnsupportedOperationException("myTarget SDK internal");
    }
}
