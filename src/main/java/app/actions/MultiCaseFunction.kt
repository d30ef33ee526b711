/*
 * A single Function1 that does one of four jobs, chosen by kind. Kind 0 shows a string resource as
 * a toast on the given activity, 1 hands the argument list to i_2.d, 2 returns a page's pageData,
 * and any other value casts the argument to the debug list activity and returns Unit.
 */
package app.actions

import app.ads2.BaseStatusBarActivity
import app.sync.manifest.RemotePage
import app.toast.ToastHelper
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.i_2
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSyncListActivity

class MultiCaseFunction(val kind: Int) : Function1<Any?, Any?> {

    /**
     * The secondary constructor ignores its argument and always fixes kind to 1.
     */
    constructor(source: i_2) : this(1)

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = o as BaseStatusBarActivity
                val message = activity.getString(2131952080)
                ToastHelper.showToast(activity, 3, message)
                return Unit
            }
            1 -> {
                return i_2.d(o as List<Nothing>)
            }
            2 -> {
                val page = o as RemotePage
                return page.pageData
            }
            else -> {
                val activity = o as DebugSyncListActivity
                val prefs = DebugPrefs.getInstance(activity)
                return Unit
            }
        }
    }
}
