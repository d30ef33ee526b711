// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall;

public abstract class h_2 {
    private h_2() {
    }
    public static final class a_2 extends h_2 {
        public static final a_2 a = new a_2();
    }

    public static final class b_2 extends h_2 {
        public static final b_2 a = new b_2();
    }

    public static final class c_2 extends h_2 {
        public static final c_2 a = new c_2();
    }
}
