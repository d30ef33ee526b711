// Stand-in for a library's countdown task internal (a counter ticked down under a lock until it finishes) under
// the name the app's merged lambda classes use; the renamed class is not served and no object of it exists here.
package countdown;

public final class CountdownTask {
    public final Object lock = new Object();
    public boolean cancelled;
    public long remaining;
    public Exception error;

    private CountdownTask() {
    }

    public void finish() {
        throw new UnsupportedOperationException("library internal");
    }
}
