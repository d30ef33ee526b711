/*
 * Runs a delete action for a folder, then merges it into the folder found at its own dirPath and
 * reruns the search screen. isChecked picks a cloud-recording or a local-only delete action and is
 * passed to the merge for both of its flags.
 */
package app.melbeno.ui

import ai.file.model.MelbeNo
import app.cachefile.CacheFlags
import app.data.FileDataRepo
import app.sync.RecordCloudDeleteAction
import app.sync.RecordLocalOnlyDeleteAction
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity

suspend fun deleteMelbeNo(activity: FileSearchActivity, targetFolder: MelbeNo, isChecked: Boolean) {
    val fileDataRepo = FileDataRepo.getInstance(activity)
    val currentFolder = fileDataRepo.findFolderByPath(targetFolder.dirPath)
    // When no folder exists at that path nothing is deleted or merged; only the search reruns.
    if (currentFolder != null) {
        if (isChecked) {
            SyncManager.runDeleteAction(activity, RecordCloudDeleteAction(targetFolder, activity))
        } else {
            SyncManager.runDeleteAction(activity, RecordLocalOnlyDeleteAction(targetFolder, activity))
        }
        val mFileDataRepo = FileDataRepo.getInstance(activity)
        mFileDataRepo.mergeFolders(activity, currentFolder, targetFolder, isChecked, isChecked)
        CacheFlags.getInstance().dirty = true
        FileSearchActivity.DEFAULT_FILTER
        activity.performSearch()
    } else {
        FileSearchActivity.DEFAULT_FILTER
        activity.performSearch()
    }
}
