/*
 * Lazily creates one Handler on the main Looper for shared use.
 */
package ui.drawable

import android.os.Handler
import android.os.Looper

internal object HandlerHolder {
    val mainHandler = lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }
}
