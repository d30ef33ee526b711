// Stand-in for the retry state of Moloco's chunked media downloader (minified Lc.c0_2); the ad SDK is not served here.
package Lc;

public final class c0_2 {
    /** The download the retry belongs to. */
    public final Target a;
    /** The attempt number. */
    public final int b;

    public c0_2(Target target, int attempt) {
        this.a = target;
        this.b = attempt;
    }

    public static final class Target {
        /** The media URL. */
        public final String a;

        public Target(String url) {
            this.a = url;
        }
    }
}
