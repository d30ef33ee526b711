/*
 * Copies the file behind a content Uri into a fixed import folder inside the app's private files
 * directory, named after the source's display name. execute marks PdfImportState as importing,
 * stores the ImportSource as the shared listener, and calls onStart and onEnd on the main thread
 * around the copy. The folder is wiped before each copy, so it holds only the latest file, and it
 * is wiped again if the copy fails. onEnd runs after success and failure alike, because every
 * Exception in the copy is caught and logged.
 */
package app.util4

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import app.language.FileUtils
import app.log.ErrorLogger
import importer.ImportSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class TempImportPdfJob(
    private val importSource: ImportSource?,
    private val context: Context,
    private val uri: Uri
) {
    
    suspend fun execute() {
        PdfImportState.importing = true
        // onStart and onEnd are read from the shared field, so the listener stored there at each
        // moment is the one notified.
        PdfImportState.listener = importSource
        withContext(Dispatchers.Main) {
            PdfImportState.listener?.onStart()
        }
        var importFolderPath: String? = null
        var displayName = ""
        
        try {
            // A failure to grant read permission is logged, and the copy still goes ahead.
            context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {
            ErrorLogger.logError("ctipfgup", e)
        }
        
        try {
            val cacheDir = context.filesDir.toString() + "/pdf_file/cache_f"
            importFolderPath = cacheDir + "/import_file_folder"
            val docsDir = File(importFolderPath)
            FileUtils.deleteRecursively(docsDir)
            val cacheFolder = File(importFolderPath)
            if (!cacheFolder.exists() || !cacheFolder.isDirectory()) {
                cacheFolder.mkdirs()
            }
            
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    try {
                        // Without a row or a readable name, displayName stays empty, and
                        // cacheFileName turns it into the fixed fallback name.
                        displayName = cursor.getString(0)
                    } catch (e: Exception) {
                        ErrorLogger.logError("mcgcidn", e)
                    }
                }
            }
            
            // file and cacheFile name the same path. Any old entry there is removed, the parent
            // folder is ensured, and an empty file is created before the copy writes to it.
            val file = File(importFolderPath + "/" + cacheFileName(displayName))
            FileUtils.deleteRecursively(file)
            val cacheFile = File(importFolderPath + "/" + cacheFileName(displayName))
            if (cacheFile.parentFile != null && !cacheFile.parentFile!!.exists()) {
                cacheFile.parentFile!!.mkdirs()
            }
            if (!cacheFile.exists()) cacheFile.createNewFile()
            
            val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
            val outputStream: OutputStream = FileOutputStream(file)
            
            try {
                if (inputStream != null) {
                    val dataBuffer = ByteArray(1024)
                    var bytesRead = inputStream.read(dataBuffer)
                    
                    // read returns -1 at the end of the stream, which ends the loop.
                    while (bytesRead > 0) {
                        outputStream.write(dataBuffer, 0, bytesRead)
                        bytesRead = inputStream.read(dataBuffer)
                    }
                }
            } finally {
                try {
                    inputStream?.close()
                    outputStream.flush()
                    outputStream.close()
                } catch (e: Exception) {
                    // errors while closing the streams are ignored
                }
            }
            
        } catch (e: Exception) {
            ErrorLogger.logError("ctpceffa", e)
            // importFolderPath is still null only if building the folder path itself failed.
            if (importFolderPath != null) {
                try {
                    val docsDir = File(importFolderPath)
                    FileUtils.deleteRecursively(docsDir)
                } catch (deleteException: Exception) {
                    ErrorLogger.logError("cpifapedc", deleteException)
                }
            }
        }
        
        PdfImportState.importing = false
        withContext(Dispatchers.Main) {
            PdfImportState.listener?.onEnd()
        }
    }
    
    private fun cacheFileName(displayName: String): String {
        // Only the last path segment is kept, so a/b/scan.pdf becomes scan.pdf. An empty name, .
        // or .. is replaced by the fixed name that PdfImportState.getUniqueFileName treats as
        // having no usable name.
        val name = File(displayName).name
        return if (name.isEmpty() || name == "." || name == "..") "fjarwkjuygnkyasfaghiwe" else name
    }
}
