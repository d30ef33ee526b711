/*
 * File helpers for copying, deleting and naming files. copyFileInternal copies a directory tree or
 * a single file on the IO dispatcher and can then remove the source through deleteRecursively, so
 * it serves as either copy or move. validateFileName reports why a name is unusable as a numeric
 * code. sanitizeFileName turns any name into a usable one by dropping the same character set,
 * replacing dot names and trimming to 255 UTF-8 bytes.
 */
package app.language

import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FileUtils {

    suspend fun copyFile(sourcePath: String, targetPath: String) {
        copyFileInternal(sourcePath, targetPath, false)
    }

    // Copies the source on the IO dispatcher, then deletes it if requested.
    suspend fun copyFileInternal(sourcePath: String, targetPath: String, deleteSource: Boolean) {
        val source = java.io.File(sourcePath)
        val target = java.io.File(targetPath)
        // A missing source matches neither branch, so nothing is copied; a requested delete then
        // finds nothing to remove.
        if (source.isDirectory) {
            // A page or document is a directory: its whole tree is copied.
            withContext(Dispatchers.IO) {
                source.copyRecursively(target, overwrite = true)
            }
        } else if (source.exists()) {
            withContext(Dispatchers.IO) {
                java.io.FileInputStream(source).use { inputStream ->
                    java.io.FileOutputStream(target).use { outputStream ->
                        val buffer = ByteArray(1024)
                        var read: Int = inputStream.read(buffer)
                        // read returns -1 at end of stream; the loop copies in chunks of up to
                        // 1024 bytes into a target that FileOutputStream has emptied first.
                        while (read > 0) {
                            outputStream.write(buffer, 0, read)
                            read = inputStream.read(buffer)
                        }
                    }
                }
            }
        }
        if (deleteSource) {
            deleteRecursively(source)
        }
    }

    @JvmStatic
    fun deleteRecursively(file: java.io.File) {
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                val listFiles = file.listFiles()
                if (listFiles == null || listFiles.size == 0) {
                    file.delete()
                    return
                }
                for (file2 in listFiles) {
                    deleteRecursively(file2)
                }
                // The directory is deleted only after its children, because File.delete removes
                // only empty directories.
                file.delete()
            }
        }
    }

    @JvmStatic
    fun validateFileName(fileName: String): Int {
        if (fileName.isBlank()) {
            return -1
        }
        if (fileName == "." || fileName == "..") {
            return -2
        }
        for (c in fileName.toCharArray()) {
            if (listOf('"', '*', '/', ':', '<', '>', '?', '\\', '|', '\u007f').contains(c)) {
                return -4
            }
        }
        return if (fileName.toByteArray(StandardCharsets.UTF_8).size > 255) {
            -3
        } else {
            1
        }
    }

    @JvmStatic
    fun sanitizeFileName(fileName: String): String {
        val sb = StringBuilder()
        for (c in fileName.toCharArray()) {
            if (!listOf('"', '*', '/', ':', '<', '>', '?', '\\', '|', '\u007f').contains(c)) {
                sb.append(c)
            }
        }
        if (sb.toString() == ".") {
            return "\u00b7"
        }
        if (sb.toString() == "..") {
            return "\u00b7\u00b7"
        }
        if (sb.toString().toByteArray(StandardCharsets.UTF_8).size > 255) {
            // Drops characters from the end until the UTF-8 encoding fits; for example 130
            // two-byte characters (260 bytes) become the first 127 (254 bytes).
            for (i in sb.length - 1 downTo 1) {
                val substring = sb.substring(0, i)
                if (substring.toByteArray(StandardCharsets.UTF_8).size <= 255) {
                    return substring
                }
            }
        }
        return if (sb.isBlank()) "\u00b7" else sb.toString()
    }
}
