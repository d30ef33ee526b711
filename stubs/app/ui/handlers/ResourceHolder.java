// Stand-in for a Moloco SDK service holder (named into app.ui.handlers by the app's merged lambdas; the
// SDK's service locator hands it out). The app's merged lambda classes name it only in a branch that SDK
// objects reach; no such object exists here.
package app.ui.handlers;

public final class ResourceHolder {
    public final kotlinx.coroutines.CoroutineScope scope = null;

    private ResourceHolder() {
    }
}
