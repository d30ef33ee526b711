/*
 * Copies each given file as a JPEG into an "Any Scanner" folder under the public Pictures
 * directory, then passes the saved entries to ShareHelper.scanFiles. Each copy runs on the IO
 * dispatcher, one file at a time. Without storage access, it returns after logging tool use and
 * copies nothing.
 */
package share

import android.content.Context
import android.os.Build
import android.os.Environment
import app.ai.document.getUniqueFileName
import app.permission.MediaPermissions
import app.share.saveToPublicDirectory
import app.share.ShareHelper
import app.util4.AnalyticsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Copies the shared pictures into the public pictures folder and hands the saved entries to the media scanner.
 */
internal class SaveSharedPicsToPublicDirectory(
    private val helper: SharePdfHelper,
    private val files: ArrayList<File>
) {
    suspend operator fun invoke() {
        AnalyticsLogger.logToolsUse()
        val permissions: Array<out String> = MediaPermissions.storagePermissions
        val context: Context = if (MediaPermissions.hasStorageAccess(helper.activity).not()) {
            return
        } else {
            helper.activity.applicationContext
        }
        val directoryType: String = Environment.DIRECTORY_PICTURES
        val folderName: String = "Any Scanner"
        val newFiles: ArrayList<String> = ArrayList(files.size)
        for (file in files) {
            var fileName: String = file.name
            // Before Android Q, the name is made unique against the folder's path on disk. From Q
            // on, the name is passed unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                var path = Environment.getExternalStoragePublicDirectory(directoryType)
                    .toString() + File.separator + folderName
                fileName = getUniqueFileName(path, fileName)
            }


            // The last extension is replaced by .jpg, so page1.png becomes page1.jpg. A name with
            // no dot, such as scan, becomes scan.jpg.
            val id = fileName.substringBeforeLast('.')
            val name = "$id.jpg"
            var result: String? = null
            val resultValue = withContext(Dispatchers.IO) {
                // do in background
                saveToPublicDirectory(
                    file = file,
                    context = context,
                    displayName = name,
                    mimeType = "image/jpeg",
                    directoryType = directoryType,
                    relativePath = folderName
                )
            }

            result = resultValue
            // Null or empty results are skipped, so a failed copy is left out of the scan.
            if (!result.isNullOrEmpty()) {
                newFiles.add(result)
            }
        }
        ShareHelper.scanFiles(context, newFiles)

    }

}
