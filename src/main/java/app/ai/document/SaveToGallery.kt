/*
 * Copies one file as a JPEG into an "Any Scanner" folder under the public pictures directory on
 * the IO dispatcher, then passes the result to ShareHelper.scanFiles.
 */
package app.ai.document

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.os.Build
import android.os.Environment
import app.share.ShareHelper
import app.share.saveToPublicDirectory
import app.ui2.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun saveToGallery(item: AiFile, key: AiDocument, activity: BaseActivity) {
    withContext(Dispatchers.IO) {
        val newName = item.getDisplayName(key)
        val folderName: String = Environment.DIRECTORY_PICTURES
        // Before Android 10 the file goes straight into the public pictures folder, so the name must be unique there
        val final = if (Build.VERSION.SDK_INT < 29) {
            getUniqueFileName(
                Environment.getExternalStoragePublicDirectory(folderName)
                    .toString() + File.separator + "Any Scanner", newName
            )
        } else {
            // From Android 10 on, the name is passed unchanged and saveToPublicDirectory decides
            // the final location.
            newName
        }
        // The bytes come from the file's display path, not from the display name computed above.
        val fl = File(item.getDisplayPath(activity))
        // Whatever substringBeforeDot keeps becomes the base name; ".jpg" and image/jpeg are
        // always used below, whatever the source format.
        val nName = final.substringBeforeDot()

        val out = withContext(Dispatchers.IO) {
            saveToPublicDirectory(
                fl,
                activity,
                "$nName.jpg",
                "image/jpeg",
                folderName,
                "Any Scanner"
            )
        }

        // Scanning is skipped when saveToPublicDirectory returns null.
        if (out != null) ShareHelper.scanFiles(activity, arrayListOf(out))
    }
}
