/*
 * Builds on demand the object chosen by kind from source: a DAO bound to the database, the
 * iv_no_folders view group, the power system service, a nested field of source, the result of
 * calling a with ":memory:", or a layout inflater from the adapter's context. Every kind other
 * than 0 to 4 gets the inflater.
 */
package app.ellelor

import android.os.PowerManager
import android.view.LayoutInflater
import android.view.ViewGroup
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDeleteSyncDatabase_Impl
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter

/**
 * No-argument factory whose produced value is selected by [kind].
 */
class SupplierFactory(val source: Any?, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return AiFileDao_Impl(source as AppDeleteSyncDatabase_Impl)
            1 -> return (source as MelbeNoActivity).findViewById<ViewGroup>(R.id.iv_no_folders)
            2 -> return (source as com.moloco.sdk.acm.services.g_2).a.getSystemService("power") as PowerManager

            3 -> return (source as com.moloco.sdk.internal.publisher.U_2).t.c
            4 -> return (source as d3.a_2.a_3).a(":memory:")

            else -> return LayoutInflater.from((source as SignatureAdapter).context)
        }
    }
}
