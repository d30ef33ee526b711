/*
 * Restores a document's blobs concurrently, one async task per blob, and returns the results in
 * input order. Each task takes a permit from the local gate. Blobs that are not skipped then also
 * take the shared ioPermit, fetch their size, download into cacheDir and report the outcome to the
 * downloader. Under overwrite, failures that reach the overwrite check are dropped, and every task
 * ends by calling removeDocument for the document.
 */
package app.sync10

import app.sync.errors.rethrowSyncError
import app.sync.manifest.Blob
import app.sync.manifest.Document
import lorbetor.PullBlob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.io.File

suspend fun CoroutineScope.restoreDownloadBlobs(
    blobs: List<Blob>,
    overwrite: Boolean,
    executor: SyncExecutor,
    document: Document,
    skipIds: Set<String>,
    ioPermit: Semaphore,
    downloader: SyncExecutor.BlobDownloader,
    cacheDir: File,
): List<PullBlob> {
    // At most 6 blobs in flight, on top of the shared ioPermit.
    val blobGate = Semaphore(6)
    val deferred = blobs.map { b ->
        async {
            try {
                try {
                    blobGate.withPermit {
                        if (b.fileId in skipIds) {
                            // Skipped ids carry no local file.
                            PullBlob(b.fileId, null, b.md5sum, b.sizeBytes)
                        } else {
                            // The gate permit is still held while this waits for ioPermit, so a
                            // blob queued for I/O counts toward the six.
                            ioPermit.withPermit {
                                val fileSize = downloader.fetchSize(document.uuid, b)
                                var downloadedBytes = false
                                try {
                                    // The document uuid prefix keeps blobs of different documents
                                    // in the shared cacheDir apart, so uuid d1 with id f2 is built
                                    // from d1_f2.
                                    val dest = File(cacheDir, SyncExecutor.safeFileName(document.uuid + "_" + b.fileId))
                                    val (blobId, localFile, blobMd5, blobSize) = executor.remote.download(b, dest)
                                    // The flag is set only after download returns, so finish
                                    // receives false whenever download throws.
                                    PullBlob(blobId, localFile, blobMd5, blobSize).also { downloadedBytes = true }
                                } finally {
                                    // Reports the outcome whether or not the download succeeded.
                                    downloader.finish(document.uuid, b, fileSize, downloadedBytes)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    rethrowSyncError(e)
                    // Without overwrite, the exception propagates and awaitAll fails with it.
                    if (!overwrite) throw e
                    // skip this blob on failure (only under overwrite)
                    null
                }
            } finally {
                // Runs on success and on failure alike.
                executor.blobIndex.dao.removeDocument(document.uuid)
            }
        }
    }
    // Dropping the nulls means the result can be shorter than blobs.
    return deferred.awaitAll().filterNotNull()
}
