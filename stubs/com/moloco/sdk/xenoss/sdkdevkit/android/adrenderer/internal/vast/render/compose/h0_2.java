// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose;

public final class h0_2 {
    private h0_2() {
    }
    public Object a;
    public final Flow h = null;
    public final Flow i = null;
    public final Value j = null;
    public final Player d = null;
    public final Icon m = null;

    public static final class Flow {
        private Flow() {
        }

        public Object h(Object unused, Object value) {
            throw new UnsupportedOperationException("Moloco SDK internal");
        }
    }

    public static final class Value {
        public Boolean value;

        private Value() {
        }
    }

    public static final class Player {
        private Player() {
        }

        public void setPlay(boolean play) {
            throw new UnsupportedOperationException("Moloco SDK internal");
        }
    }

    public static final class Icon {
        public boolean n;

        private Icon() {
        }

        public void a() {
            throw new UnsupportedOperationException("Moloco SDK internal");
        }
    }
}
