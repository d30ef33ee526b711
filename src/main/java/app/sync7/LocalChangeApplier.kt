/*
 * Applies the remote timestamps held in cp to the local database rows as a Runnable. It loads
 * every local folder, doc and file once, then walks cp.folders and cp.docs, and each doc's pages.
 * It raises upload timestamps, and sometimes a doc's edit time, unless the local row was edited
 * later. Every applied entry is also written into the caller-owned maps, which LocalChangeMerger
 * reads after run returns. `changed` is set only when a row is actually rewritten.
 */
package app.sync7

import app.log.DriveLog
import kotlin.jvm.internal.Ref

private const val TAG = "LocalChangeApplier"

/**
 * All eight maps are only written here, keyed by folder, doc or file uuid, and come back to the
 * caller filled.
 */
internal class LocalChangeApplier(
    private val lrm: LocalRecordManager,
    private val cp: SyncCheckpoint,
    private val changed: Ref.BooleanRef,
    private val latestDocTimes: HashMap<String, Long>,
    private val docPrevTimes: HashMap<String, Long>,
    private val latestFolderTimes: HashMap<String, Long>,
    private val latestFolderTimesMap: HashMap<String, Long>,
    private val folderPrevTimes: HashMap<String, Long>,
    private val docPrevTimesMap: HashMap<String, Long>,
    private val pageTimes: HashMap<String, Long>
) : Runnable {
    override fun run() {
        val db = lrm.database
        // The snapshots are taken once, before any update; with duplicate uuids associateBy keeps
        // the last row.
        val localFolders = db.getFolderDao().getAllFolders().associateBy { it.folderUuid }
        val localDocs = db.getDocDao().getAll().associateBy { it.docUuid }
        // Files are grouped by dirPath so each doc's pages can be found from the doc's relative
        // path further down.
        val localFilesByDir = db.getFileDao().getAll().groupBy { it.dirPath }

        for (cf in cp.folders) {
            val folder = localFolders[cf.uuid]
            if (folder == null) {
                DriveLog.log("$TAG folder ${cf.uuid}: no longer local, skipped")
                continue
            }
            // Skip if the folder was edited locally after the remote change
            val lastEditTime = folder.lastEditTime
            val changedEditTime = cf.editTime
            // The comparison is strict, so equal times still apply: local 100 and remote 100 goes
            // on.
            if (lastEditTime > changedEditTime) {
                DriveLog.log("$TAG folder ${cf.uuid}: edited locally after remote, skipped")
                continue
            }
            val oldUpload = folder.uploadTimestamp
            // maxOf keeps the upload time from going backwards: old 200 and remote 150 stays 200
            // with no write.
            val newUpload = maxOf(oldUpload, cf.editTime)
            if (oldUpload != newUpload) {
                db.getFolderDao().updateFolder(folder.copy(uploadTimestamp = newUpload))
                changed.element = true
            }

            // The maps are filled even when no write happened, so the settings lists are still
            // mirrored.
            latestDocTimes[cf.uuid] = newUpload
            docPrevTimes[cf.uuid] = folder.folderId
        }

        for (cd in cp.docs) {
            val doc = localDocs[cd.uuid]
            if (doc == null) {
                DriveLog.log("$TAG doc ${cd.uuid}: no longer local, skipped")
                continue
            }
            // Skip if the doc was edited locally after the remote change
            val docLastEditTime = doc.lastEditTime
            val changedEditTime = cd.editTime
            if (docLastEditTime > changedEditTime) {
                DriveLog.log("$TAG doc ${cd.uuid}: edited locally after remote, skipped")
                continue
            }
            // The edit time moves forward only when the entry asks for it and the local time is
            // older. Local 90 and remote 120 gives 120 with the flag set, and stays 90 without it.
            val editTime =
                if (cd.advanceDocLastEditTime && docLastEditTime < changedEditTime)
                    cd.editTime else docLastEditTime
            val upload = doc.uploadTimestamp
            val newUploadDoc = maxOf(upload, cd.editTime)
            // The row is written only if either value differs, which keeps `changed` false for
            // no-op entries.
            if (doc.lastEditTime != editTime || doc.uploadTimestamp != newUploadDoc) {
                db.getDocDao().update(
                    doc.copy(
                        lastEditTime = editTime,
                        uploadTimestamp = newUploadDoc
                    )
                )
                changed.element = true
            }

            latestFolderTimes[cd.uuid] = editTime
            latestFolderTimesMap[cd.uuid] = newUploadDoc
            folderPrevTimes[cd.uuid] = doc.docId

            // Raise the upload timestamps of the doc's pages listed in the checkpoint.
            val localFiles = localFilesByDir[doc.getRelativePath()] ?: emptyList()
            for (file in localFiles) {
                // Pages absent from pageEditTimes are skipped without logging.
                val pUploadTime = cd.pageEditTimes[file.fileUuid] as Long? ?: continue
                // Skip pages whose local edit time differs from the remote one
                if (file.lastEditTime != pUploadTime) {
                    DriveLog.log("$TAG page ${file.fileUuid}: edited locally after remote, skipped")
                    continue
                }
                // For example, upload 100, doc edit 120 and page time 110 give 120.
                val newUploadFile = maxOf(file.uploadTimestamp, cd.editTime, pUploadTime)
                if (file.uploadTimestamp != newUploadFile) {
                    db.getFileDao().update(file.copy(uploadTimestamp = newUploadFile))
                    changed.element = true
                }

                docPrevTimesMap[file.fileUuid] = newUploadFile
                pageTimes[file.fileUuid] = file.fileId
            }
        }
    }
}
