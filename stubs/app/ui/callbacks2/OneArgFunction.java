// Stand-in for a minified function type of the InMobi SDK that the app's merged lambda classes name only in
// branches its objects reach; no such object exists here.
package app.ui.callbacks2;

public interface OneArgFunction {
    Object invoke(Object value);
}
