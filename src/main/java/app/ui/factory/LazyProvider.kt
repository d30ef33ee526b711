/*
 * Produces a value on demand from a source object, with the integer tag picking both the expected
 * type of source and the value built from it. Tags 0 to 4 build a DAO, a save button, the result
 * of a static call, a serial descriptor and an account. Every other tag treats the source as a
 * signature screen. A source of the wrong type for its tag throws ClassCastException.
 */
package app.ui.factory

import com.inmobi.media.Ed_2
import kotlinx.serialization.descriptors.SerialDescriptor
import pdf.scanner.scannerapp.free.pdfscanner.R

class LazyProvider(
    val source: Any,
    val tag: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (tag) {
            0 -> {
                val db = source as pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase_Impl
                return app.sync2.SyncAccountDaoImpl(db)
            }
            1 -> {
                val act = source as pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
                return act.findViewById<android.widget.TextView>(R.id.btn_save)
            }
            2 -> {
                val media = source as Ed_2
                return Ed_2.b(media)
            }
            3 -> {
                // The descriptor of kotlinx.serialization's object serializer for Unit.
                @OptIn(kotlinx.serialization.InternalSerializationApi::class)
                return kotlinx.serialization.descriptors.buildSerialDescriptor(
                    "kotlin.Unit",
                    kotlinx.serialization.descriptors.StructureKind.OBJECT,
                    *emptyArray<SerialDescriptor>()
                ) {}
            }
            4 -> {
                val ctx = source as android.content.Context
                val name = app.auth.DriveAuthHelper.storedAccountName(ctx)
                    ?: throw app.sync.errors.AccountUnavailableException("sync3 remote client unavailable (no stored account)", null)
                // Only a stored name that is missing, or that is reported as unavailable, throws;
                // otherwise an Account of that name is returned.
                if (app.auth.DriveAuthHelper.accountAvailable(ctx, name) == false) {
                    throw app.sync.errors.AccountUnavailableException("sync3 remote client unavailable (stored account missing)", null)
                }
                return android.accounts.Account(name, "com.google")
            }
        }
        val act = source as pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
        return act.findViewById<android.view.ViewGroup>(R.id.signature_view)
    }
}
