// Stand-in for androidx.activity.ComponentActivity under its minified name (h_2): the members the merged lambdas
// call (invalidateMenu, n1 = its default ViewModel factory, and the report-fully-drawn executor j_2 whose pending
// runnable b runs once).
package androidx.activity;

import androidx.lifecycle.ViewModelProvider;

public abstract class h_2 extends ComponentActivity {

    public static ViewModelProvider.Factory n1(h_2 activity) {
        return activity.getDefaultViewModelProviderFactory();
    }

    public static final class j_2 {
        public Runnable b;
    }
}
