// Stand-in for an internal class of the myTarget ad SDK (ads/ui holds its renamed copy, kept out of the build): a timed
// ad action with its last run time; the app's merged lambda classes reach it only from that SDK's objects.
package ads.ui;

import java.util.concurrent.atomic.AtomicLong;

public class TimedAction {
    public final AtomicLong lastRun = new AtomicLong();

    public void finish(Object result) {}
}
