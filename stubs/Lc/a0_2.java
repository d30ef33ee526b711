// Stand-in for a Moloco media notification (minified Lc.a0_2); the ad SDK is not served here.
package Lc;

public final class a0_2 {
    private a0_2() {
    }
}
