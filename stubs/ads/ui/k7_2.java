// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class k7_2 {
    private k7_2() {
    }

    public static final class a_2 {
        public Engine a;

        private a_2() {
        }
    }

    public abstract static class Engine {
        public Section d;

        public abstract void b(T5_2 banner, Object extra, int source, android.view.View view, android.content.Context context);
    }

    public abstract static class Section {
        public Object a;
        public Flag Q;

        public abstract java.util.List<?> l();
    }

    public static final class Flag {
        public boolean a;
    }
}
