/*
 * Runs LocalChangeApplier inside one database transaction, then uses the maps it filled to raise
 * timestamps in the folder, document and file lists from fileDataRepo. Each list entry is found by
 * uuid first, or else by the id the applier recorded. The id match is used only if that entry has
 * no uuid or the same one, and a matched entry lacking a uuid is given it. List timestamps are
 * only ever raised with maxOf, never lowered.
 */
package app.sync7

import app.data.copyWithoutNulls
import app.log.DriveLog
import kotlin.jvm.internal.Ref

/**
 * Applies the edit and upload timestamps of a sync checkpoint to the local database and the settings lists.
 */
internal object LocalChangeMerger {
    private const val TAG = "LocalChangeMerger"

    fun merge(lrm: LocalRecordManager, cp: SyncCheckpoint) {
        val changed = Ref.BooleanRef()
        val latestDocTimes = HashMap<String, Long>()
        val docPrevTimes = HashMap<String, Long>()
        val latestFolderTimes = HashMap<String, Long>()
        val latestFolderTimesMap = HashMap<String, Long>()
        val folderPrevTimes = HashMap<String, Long>()
        val docPrevTimesMap = HashMap<String, Long>()
        val pageTimes = HashMap<String, Long>()

        // The lists below are read only after this call returns with the maps filled.
        lrm.database.runInTransaction(
            LocalChangeApplier(
                lrm,
                cp,
                changed,
                latestDocTimes,
                docPrevTimes,
                latestFolderTimes,
                latestFolderTimesMap,
                folderPrevTimes,
                docPrevTimesMap,
                pageTimes
            )
        )

        // Mirror the same timestamps into the settings lists.
        val folders = lrm.fileDataRepo.aiFolders.copyWithoutNulls()
        val docs = lrm.fileDataRepo.aiDocuments.copyWithoutNulls()
        val files = lrm.fileDataRepo.aiFiles.copyWithoutNulls()

        // Blank uuids are kept out of the uuid index so entries without one do not all collide
        // under the same key.
        val foldersByUuid = folders.filter { it.folderUuid.isNotEmpty() }.associateBy { it.folderUuid }
        val foldersById = folders.associateBy { it.folderId }
        for ((uuid, uploadTime) in latestDocTimes) {
            val folder =
                foldersByUuid[uuid]
                    ?: foldersById[docPrevTimes[uuid]]?.takeIf { it.folderUuid.isEmpty() || it.folderUuid == uuid }
                    ?: continue
            if (folder.folderUuid.isEmpty()) folder.folderUuid = uuid
            folder.uploadTimestamp = maxOf(folder.uploadTimestamp, uploadTime)
        }

        val docsByUuid = docs.filter { it.docUuid.isNotEmpty() }.associateBy { it.docUuid }
        val docsById = docs.associateBy { it.docId }
        // The keys of both maps are taken, and each field below is raised only if its own map has
        // a value.
        for (uuid in latestFolderTimesMap.keys union latestFolderTimes.keys) {
            val doc =
                docsByUuid[uuid]
                    ?: docsById[folderPrevTimes[uuid]]?.takeIf { it.docUuid.isEmpty() || it.docUuid == uuid }
                    ?: continue
            if (doc.docUuid.isEmpty()) doc.docUuid = uuid
            latestFolderTimes[uuid]?.let { doc.lastEditTime = maxOf(doc.lastEditTime, it) }
            latestFolderTimesMap[uuid]?.let { doc.uploadTimestamp = maxOf(doc.uploadTimestamp, it) }
        }

        val filesByUuid = files.filter { it.fileUuid.isNotEmpty() }.associateBy { it.fileUuid }
        val filesById = files.associateBy { it.fileId }
        for ((uuid, uploadTime) in docPrevTimesMap) {
            val file =
                filesByUuid[uuid]
                    ?: filesById[pageTimes[uuid]]?.takeIf { it.fileUuid.isEmpty() || it.fileUuid == uuid }
                    ?: continue
            if (file.fileUuid.isEmpty()) file.fileUuid = uuid
            file.uploadTimestamp = maxOf(file.uploadTimestamp, uploadTime)
        }

        // Only database rewrites set the flag; changes to the lists alone are not logged.
        if (changed.element) {
            DriveLog.log("$TAG merged — timestamps updated from server record")
        }
    }
}
