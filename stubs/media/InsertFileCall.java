// Stand-in for a library internal under the name the app's merged lambda classes use; the renamed class is not
// served and no object of it exists here.
package media;

public final class InsertFileCall {
    public boolean released;
    public final Callback callback = null;

    private InsertFileCall() {
    }

    public interface Callback {
        void onReady(InsertFileCall call);
    }
}
