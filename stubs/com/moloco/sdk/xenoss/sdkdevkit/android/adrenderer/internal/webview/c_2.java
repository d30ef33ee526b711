// Stand-in for an internal class of the Moloco SDK (moloco-sdk), which is not served here. The app's merged
// lambda classes name it only in branches that objects of the SDK reach; no such object exists here.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview;

public final class c_2 {
    public c_2(android.webkit.WebView webView) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
