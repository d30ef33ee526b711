/*
 * Receives the result of an asynchronous icon load for a native ad and applies it to that ad
 * view's icon view: a loaded bitmap becomes its image, while a failure changes its visibility.
 */
package app.ads3;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.NativeAdView;

import image.ImageLoader;

public final class IconImageCallback implements ImageLoader.IconCallback {
    public final NativeAdView adView;

    public IconImageCallback(NativeAdView nativeAdView) {
        this.adView = nativeAdView;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        ((ImageView) this.adView.getIconView()).setImageBitmap(bitmap);
    }

    @Override
    public final void onIconLoadFailed() {
        ((ImageView) this.adView.getIconView()).setVisibility(8);
    }

}
