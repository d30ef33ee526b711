// Stand-in for kotlinx.coroutines' MutableStateFlow as R8 renamed it in the app (flow.MutableStateHolder); the
// renamed class is not served. The app's merged lambda classes name it only in branches that objects of it reach.
package flow;

public class MutableStateHolder<T> {
    public volatile T value;

    public MutableStateHolder(T initial) {
        this.value = initial;
    }
}
