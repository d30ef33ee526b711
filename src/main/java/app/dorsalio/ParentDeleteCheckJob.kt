/*
 * Decides whether the source document of the first selected file should move into its parent
 * folder, and moves it there when it should.
 */
package app.dorsalio

import app.data.FileDataRepo
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity

internal suspend fun parentDeleteCheckJob(activity: MoveAiFileActivity): Boolean {
    // False is returned when fromAiFile is unset, when no files are selected, or when no document
    // or parent folder is found. Only the first file's dirPath is looked up.
    if (!activity.fromAiFile || activity.aiFileList.isEmpty()) return false
    val document = FileDataRepo.getInstance(activity).findDocumentByPath(activity.aiFileList.first().dirPath)
    if (document == null) return false
    val parentFolder = FileDataRepo.getInstance(activity).findFolderByPath(document.dirPath)
    if (parentFolder == null) return false
    FileDataRepo.getInstance(activity).moveFilesToFolder(activity, parentFolder, arrayListOf(document), true)
    return true
}
