package tasks

import android.app.Activity
import android.net.Uri
import app.data.FileDataRepo
import app.util4.TempImportPdfJob
import app.util4.loadPDFFile
import files.ImportCallback

object DocumentImporter {

    /**
     * Copies the picked PDF into the import cache and turns its pages into a new document in the
     * root folder; [callback] hears the progress and the result.
     */
    @JvmStatic
    suspend fun importUri(callback: ImportCallback, activity: Activity, uri: Uri) {
        TempImportPdfJob(callback, activity, uri).execute()
        val repo = FileDataRepo.getInstance(activity)
        loadPDFFile(activity, repo.rootFolder, callback)
    }
}
