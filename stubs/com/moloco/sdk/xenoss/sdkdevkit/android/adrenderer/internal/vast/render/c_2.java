// Stand-in for a Moloco VAST render state (minified c_2) and its "progress" case (a_2.b_2); the ad SDK is not served here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render;

public final class c_2 {
    private c_2() {
    }

    public abstract static class a_2 {
        private a_2() {
        }

        public static final class b_2 extends a_2 {
            /** The value carried by this state. */
            public final int a;

            public b_2(int value) {
                this.a = value;
            }
        }
    }
}
