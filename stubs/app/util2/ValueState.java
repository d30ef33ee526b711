// Stand-in for a library's observable value holder (a Compose-style mutable state) under the name the app's merged
// lambda classes use; the renamed class is not served. It only holds its value.
package app.util2;

public final class ValueState<T> {
    public T value;

    public ValueState(T value) {
        this.value = value;
    }
}
