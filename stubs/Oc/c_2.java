// Stand-in for a Moloco media download request (minified Oc.c_2); the ad SDK is not served here.
package Oc;

public final class c_2 {
    private c_2() {
    }
}
