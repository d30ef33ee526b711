/*
 * Produces a value on invoke according to kind. The kinds cover view lookups by resource id on
 * several screens, running a Runnable or a pending call, a Drive request for a thumbnail link, or
 * an iterator over an array.
 */
package ai.document.actions

import android.view.ViewGroup
import app.melbeno.sync.HomeFragment
import app.ui.callbacks2.NoArgFunction
import drive.DriveApiClient
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pending.PendingCall

/**
 * Supplier shared by several owners; [kind] selects what is produced from [target].
 */
class ViewGroupSupplier(
    val target: Any,
    val kind: Int,
) : NoArgFunction {
    override fun invoke(): Any? = when (kind) {
        0 -> (target as AiDocumentActivity).findViewById<ViewGroup>(2131362836)
        1 -> (target as MelbeNoActivity).findViewById<ViewGroup>(2131362835)
        2 -> {
            (target as Runnable).run()
            // Returns Unit so the run-only branch still gives invoke a value.
            Unit
        }
        3 -> {
            val call = target as PendingCall
            // The action's return value becomes the result of invoke.
            call.action.execute(call.argument)
        }
        4 -> DriveApiClient.call("getThumbnailLink", target as String, null)
        5 -> (target as Array<*>).iterator()
        else -> (target as HomeFragment).findView(2131362891)
    }
}
