// Stand-in for a minified internal class of androidx.lifecycle as R8 renamed it in the app; the renamed
// class is not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package androidx.lifecycle;

public abstract class k_2 {
    private k_2() {
    }
    public enum a_2 {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
    }
}
