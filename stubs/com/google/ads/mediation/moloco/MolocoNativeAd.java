// Stand-in for the Moloco mediation adapter of Google Mobile Ads (com.google.ads.mediation:moloco), which
// is not served here. The app's merged lambda classes name it only in branches its ad objects reach.
package com.google.ads.mediation.moloco;

public final class MolocoNativeAd {
    private MolocoNativeAd() {
    }

    public static Object b(MolocoNativeAd owner, android.view.View view) {
        throw new UnsupportedOperationException("Moloco adapter internal");
    }

    public static Object a(MolocoNativeAd owner, android.view.View view) {
        throw new UnsupportedOperationException("Moloco adapter internal");
    }
}
