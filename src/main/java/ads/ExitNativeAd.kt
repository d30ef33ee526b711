package ads

import android.view.View
import android.view.ViewGroup
import nativead.NativeCardAd

/** The native ad preloaded for the exit dialog. */
class ExitNativeAd {
    var nativeAd: NativeCardAd? = null
    var adView: View? = null
    var container: ViewGroup? = null
}
