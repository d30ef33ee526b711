// Stand-in for an internal class of the InMobi SDK (minified package Fd), which is not served here. The app's
// merged lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package Fd;

public final class l_2 {
    private l_2() {
    }
}
