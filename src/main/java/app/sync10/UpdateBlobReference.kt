/*
 * Lets RemoteRecordDataSource.updateBlob be called as a six-argument function value, forwarding
 * the five blob arguments and a Continuation to the bound receiver.
 */
package app.sync10

import app.sync.manifest.Blob
import kotlin.coroutines.Continuation
import sync.remote.RemoteRecordDataSource

/**
 * Adapter for function reference invoke to RemoteRecordDataSource.updateBlob
 */
internal class UpdateBlobReference(
    arity: Int,
    boundReceiver: Any?,
    `owner`: Class<*>,
    name: String,
    `signature`: String,
    `flags`: Int
) : kotlin.jvm.internal.l_2(arity, boundReceiver, `owner`, name, `signature`, flags), Function6<String, String, String, String, Boolean, Continuation<Blob?>, Any?> {
    /**
     * Casts the receiver to RemoteRecordDataSource on every call, so any other receiver throws
     * ClassCastException; updateBlob's return value passes back unchanged.
     */
    override fun invoke(
        docId: String,
        encryptedPayload: String,
        encryptedManifest: String,
        iv: String,
        isSnapshot: Boolean,
        continuation: Continuation<Blob?>
    ): Any? = (receiver as RemoteRecordDataSource).updateBlob(docId, encryptedPayload, encryptedManifest,
                iv, isSnapshot, continuation)
}
