/*
 * Returns a value chosen by kind. That value is a view from one of several screens, Unit after a
 * back press, or the result of library calls on the target for kinds 4 to 6. Kind 3 instead sets a
 * logger flag from a system property and returns Unit.
 */
package ai.document.actions

import android.text.TextUtils
import android.view.View
import app.melbeno.sync.HomeFragment
import app.ui.callbacks2.NoArgFunction
import com.google.android.material.appbar.AppBarLayout
import com.inmobi.media.N0_2
import com.inmobi.media.n1_2
import com.moloco.sdk.internal.MolocoLogger
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity

/**
 * Supplier shared by several owners; [kind] selects what is produced from [target].
 */
class ViewLookupSupplier(
    val target: Any,
    val kind: Int,
) : NoArgFunction {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return (target as AiDocumentActivity).findViewById<View>(2131362713)
            1 -> return (target as MelbeNoActivity).findViewById<View>(2131362576)
            2 -> {
                (target as SyncHomeActivity).onBackPressed()
                return Unit
            }
            3 -> {
                // Enables internal logging from the debug.moloco.internal_logging system property.
                val logger = target as MolocoLogger.a_2
                // Stays null unless a non-empty property is read, and parseBoolean(null) is false,
                // so a failed or empty read leaves the flag off.
                var value: String? = null
                val property: String = try {
                    // SystemProperties is reached by reflection; any failure in the lookup or the
                    // call goes to the catch, which stores false because value is still null.
                    Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
                        .invoke(null, "debug.moloco.internal_logging") as String
                } catch (e: Exception) {
                    logger.a = java.lang.Boolean.parseBoolean(value)
                    return Unit
                }
                try {
                    // Only a non-empty property is kept; "true" or "TRUE" set the flag, while "1"
                    // or "yes" leave it false.
                    if (!TextUtils.isEmpty(property)) {
                        value = property
                    }
                } catch (e: Exception) {
                    value = property
                }
                logger.a = java.lang.Boolean.parseBoolean(value)
                return Unit
            }
            4 -> return (target as com.moloco.sdk.internal.ortb.model.e_2).d.d
            5 -> return N0_2.a(target as N0_2)
            6 -> return n1_2.d(target as n1_2)
            else -> return (target as HomeFragment).findView(2131361902) as AppBarLayout
        }
    }
}
