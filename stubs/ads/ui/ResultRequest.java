// Stand-in for an internal class of an ad SDK's UI layer (renamed into ads.ui in the app); the SDK is not
// served. The app's merged lambda classes name it only in branches that objects of the SDK reach; none exists here.
package ads.ui;

public final class ResultRequest {
    public final int code;
    public final ResultHandler handler;

    public ResultRequest(int code, ResultHandler handler) {
        this.code = code;
        this.handler = handler;
    }
}
