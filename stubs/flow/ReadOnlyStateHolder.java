// Stand-in for kotlinx.coroutines' read-only StateFlow view as R8 renamed it in the app (flow.ReadOnlyStateHolder).
package flow;

public final class ReadOnlyStateHolder<T> {
    private final MutableStateHolder<T> source;

    public ReadOnlyStateHolder(MutableStateHolder<T> source) {
        this.source = source;
    }

    public T getValue() {
        return source.value;
    }
}
