/*
 * Puts an icon loaded by ImageLoader into a native ad view, or removes that icon view from the
 * layout. The icon view must be an ImageView.
 */
package app.ads3;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.NativeAdView;

import common.ImageLoader;

public final class NativeIconCallback implements ImageLoader.IconCallback {
    public final NativeAdView nativeAdView;
    public NativeIconCallback(NativeAdView v) { this.nativeAdView = v; }
    @Override public final void onIconLoaded(Bitmap bitmap) {
        ((ImageView) nativeAdView.getIconView()).setImageBitmap(bitmap);
    }
    @Override public final void onIconHidden() {
        ((ImageView) nativeAdView.getIconView()).setVisibility(android.view.View.GONE);
    }
}
