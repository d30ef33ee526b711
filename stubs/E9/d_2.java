// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package E9;

public final class d_2 {
    private d_2() {
    }

    public static void f(Object tag, String message) {
    }
}
