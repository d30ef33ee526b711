package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid

import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import iap.error.IapException
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

/**
 * An app callback that the minifier filed under this package; [kind] picks the action.
 * Kind 1: the debug "purchase cancelled" button. With the debug purchase switch on, every purchase
 * listener hears a cancel (3033) and the debug screen closes; otherwise nothing happens.
 */
class t_2(val kind: Int, val owner: Any, val arg: Any) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (kind == 1) {
            val iap = IapRepo.getInstance(owner as FragmentActivity)
            if (iap.isPbIod) {
                for (listener in iap.purchaseListeners) {
                    listener.onEvent(IapException(3033, RuntimeException("purchase cancelled")))
                }
                (arg as DebugSubscriptionFragment).finishActivity()
            }
        }
        return Unit
    }
}
