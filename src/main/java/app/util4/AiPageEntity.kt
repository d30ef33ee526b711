package app.util4

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.data.FileDataRepo
import app.time.MonotonicClock

/**
 * A new empty page at the end of [document], named by the monotonic clock and stored in the page
 * table; the caller writes its picture (raw.jpg) afterwards.
 */
fun createAiPageEntity(repo: FileDataRepo, document: AiDocument?): AiFile {
    val doc = document ?: throw IllegalStateException("no document to add a page to")
    val stamp = MonotonicClock.nowMillis()
    val page = AiFile()
    page.dirPath = doc.getRelativePath()
    page.fileName = stamp.toString()
    page.createTime = stamp
    page.lastEditTime = stamp
    page.pageOrder = doc.aiFileList.size
    page.fileId = repo.fileDao.insert(page)
    doc.aiFileList.add(page)
    repo.aiFiles.add(page)
    return page
}
