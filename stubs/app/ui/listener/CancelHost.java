// Stand-in for a cancellable dialog host of another version under the name the app's merged click classes use
// (app/ui/callbacks/ViewClickListener kind 4, app/ui/listener/HostCancelListener); the class is not in the tree
// and no object of it exists here.
package app.ui.listener;

public final class CancelHost {
    public final Listener listener = null;
    public final CancelCallback cancelCallback = null;

    private CancelHost() {
    }

    public void dismiss() {
        throw new UnsupportedOperationException("not in this version");
    }

    public interface Listener {
        void onCancel();
    }

    public interface CancelCallback {
        void onCancelled();
    }
}
