// Stand-in for a library's scheduled-task internal (a task bound to a thread and a view) under the name the app's
// merged lambda classes use; the renamed class is not served and no object of it exists here.
package app.work;

public final class ScheduledAction {
    private ScheduledAction() {
    }

    public void execute() {
        throw new UnsupportedOperationException("library internal");
    }
}
