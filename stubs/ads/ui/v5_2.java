// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class v5_2 {
    public final int kind;
    public final Object owner;

    public v5_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
