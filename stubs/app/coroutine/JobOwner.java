// Stand-in for a kotlinx.coroutines internal that owns a job (a completion handler's holder) under the name the
// app's merged lambda classes use; the renamed class is not served and no object of it exists here.
package app.coroutine;

public final class JobOwner {
    public final kotlinx.coroutines.Job job = null;

    private JobOwner() {
    }
}
