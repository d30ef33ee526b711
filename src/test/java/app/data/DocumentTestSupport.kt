package app.data

import ai.file.model.AiFile
import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import java.io.File

/** Helpers the document tests share: a captured page on disk, waiting for background writes, a fresh store. */

internal fun testPage(app: Context, name: String): AiFile {
    val dir = File(app.filesDir, "pdf_file/test_src/$name")
    dir.mkdirs()
    File(dir, "raw.jpg").writeBytes(byteArrayOf(1, 2, 3))
    return AiFile(dirPath = "pdf_file/test_src", fileName = name, displayName = name, createTime = System.nanoTime())
}

internal fun waitUntil(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!check()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/**
 * Drops the FileDataRepo and AppDatabase singletons so that the next getInstance reads the database anew. It first
 * lets a background write left by the previous test finish, so that it cannot land in the fresh database.
 */
internal fun resetDocumentSingletons() {
    Thread.sleep(300)
    for (owner in listOf(FileDataRepo::class.java, AppDatabase::class.java)) {
        val field = owner.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as? AppDatabase)?.close()
        field.set(null, null)
    }
}

/** The library as a freshly started app reads it: singletons dropped, then loaded anew. */
internal fun freshRepo(app: Context): FileDataRepo {
    resetDocumentSingletons()
    return FileDataRepo.getInstance(app).also { runBlocking { it.awaitInitialized() } }
}
