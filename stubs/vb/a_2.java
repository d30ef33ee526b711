// Stand-in for an internal class of the myTarget/VK ads SDK (minified name), which is not served here. The
// app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package vb;

public final class a_2 {
    public Listener c;

    private a_2() {
    }

    public static final class Listener {
        public Recycler this$0;

        private Listener() {
        }
    }

    public abstract static class Recycler extends androidx.recyclerview.widget.RecyclerView {
        public boolean G0;
        public androidx.recyclerview.widget.RecyclerView.LayoutManager D0;
        public Object H0;

        protected Recycler(android.content.Context context) {
            super(context);
        }
    }
}
