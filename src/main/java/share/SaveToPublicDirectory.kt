/*
 * Copies finished PDFs into a subfolder of the shared Documents directory and reports where they
 * were saved. run() stops silently when storage access is missing. It saves each file on the IO
 * dispatcher and keeps the returned URI along with a display name for it. It then asks the media
 * scanner to index the URIs. Only when showResult is false does it hand both lists to the helper's
 * data source on the main thread.
 */
package share

import app.util4.AnalyticsLogger
import app.permission.MediaPermissions
import app.share.saveToPublicDirectory
import app.share.ShareHelper
import app.ai.document.getUniqueFileName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.net.Uri
import android.os.Environment
import java.io.File

class SaveToPublicDirectory(private val helper: SharePdfHelper, private val files: java.util.ArrayList<File>, private val showResult: Boolean, private val keepOpen: Boolean) {

    suspend fun run() {
        AnalyticsLogger.logShare("share_save2local")

        if (!MediaPermissions.hasStorageAccess(helper.activity)) return

        var context = helper.activity.applicationContext

        val type = Environment.DIRECTORY_DOCUMENTS
        val dir = "Any Scanner"

        // Copy each PDF into the public Documents folder, collecting the saved URIs and their display names
        val toSave = ArrayList<String>(files.size)
        val toSavePaths = ArrayList<String>(files.size)
        for (file in files) {
            var tName = file.name
            // Below API 29 the name is made unique against the folder on disk; from API 29 on, the
            // original name is passed unchanged.
            if (android.os.Build.VERSION.SDK_INT < 29) {
                val savePath = Environment.getExternalStoragePublicDirectory(type).toString() + File.separator + dir
                tName = getUniqueFileName(savePath, tName)
            }
            val uri = withContext(Dispatchers.IO) {
                saveToPublicDirectory(file, context, tName, "application/pdf", type, dir)
            }
            // A null or empty result drops the file from both lists, so toSave and toSavePaths
            // stay index-aligned.
            if (!uri.isNullOrEmpty()) {
                toSave.add(uri)
            }

            if (!uri.isNullOrEmpty()) {
                try {
                    val parsedUri = Uri.parse(uri)
                    val name = helper.getFileNameFromUri(parsedUri, helper.activity)
                    if (name != null) {
                        toSavePaths.add(name)
                    } else {
                        toSavePaths.add(file.name)
                    }
                } catch (e: Exception) {
                    toSavePaths.add(file.name)
                }
            }
        }
        ShareHelper.scanFiles(context, toSave)
        if (!showResult) {
            withContext(Dispatchers.Main) {
                helper.dataSource.onPathsSelected(toSave, toSavePaths, keepOpen)
            }
        }
    }

}
