// Stand-in for a library's work-state record (a named unit of work, whether it finished and what it targets) under
// the name the app's merged lambda classes use; the renamed class is not served and no object of it exists here.
package app.lock;

import java.util.Collections;
import java.util.Set;

public final class LockEntry {
    public final String name = "";
    public final boolean finished = false;
    public final Set<String> targets = Collections.emptySet();

    private LockEntry() {
    }
}
