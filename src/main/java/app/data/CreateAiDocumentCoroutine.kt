/*
 * Duplicates an existing document into a target folder as a new document. It picks a display name:
 * a dated default when the source name is empty, then a "(n)" suffix until no sibling document
 * shares it. It deep-copies each page with a cleared id and the new relative path, copies the
 * document's files on disk, and inserts the document and its pages into the database. The
 * repository and target-folder lists are then updated, the cache is cleared, and a folder update
 * and a sync are scheduled. Each MonotonicClock stamp is greater than the previous value of
 * lastTimestamp, so stamps used as file names do not repeat.
 */
package app.data

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.content.Context
import app.cachefile.CacheFileHelper
import app.language.FileUtils
import app.log.ErrorLogger
import app.time.MonotonicClock
import app.util4.getTodayDateString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun FileDataRepo.createAiDocumentCoroutine(
    sourceDocument: AiDocument,
    isAutoDocName: Boolean,
    context: Context,
    targetFolder: MelbeNo
): AiDocument {
    var newDocName = sourceDocument.displayName
    // A name is generated only when the source display name is empty; otherwise the source name is
    // the base for the uniqueness search below.
    if (newDocName.isEmpty()) {
        newDocName = if (isAutoDocName) {
            val dateFormat = SimpleDateFormat("MM_dd_yyyy", Locale.getDefault())
            // Uses the current time, or one more than the last issued stamp when the clock has not
            // moved past it; for example, a last stamp of 1000 and a current time of 1000 give
            // 1001.
            val dateTime = System.currentTimeMillis().let { if (it > MonotonicClock.lastTimestamp) { MonotonicClock.lastTimestamp = it; it } else { MonotonicClock.lastTimestamp++; MonotonicClock.lastTimestamp } }
            context.getString(R.string.fdr_01) + "_" + dateFormat.format(Date(dateTime))
        } else {
            context.getString(R.string.export_to_pdf) + "_" + getTodayDateString()
        }
    }
    // Copies the folder's document list, so the name search iterates over a snapshot.
    val existingNames = ArrayList(targetFolder.aiDocumentList)
    var finalDocName = newDocName
    // The range 0..size+2 gives size+3 distinct candidates, more than the number of sibling names,
    // so some candidate is always free; for example, siblings "A" and "A(1)" give "A(2)".
    val maxAttempts = existingNames.size + 2
    for (i in 0..maxAttempts) {
        val candidateName =
            newDocName + (if (i == 0) "" else "(" + i + ")")
        var nameExists = false
        for (doc in existingNames) {
            if (doc.displayName == candidateName) {
                nameExists = true
                break
            }
        }
        if (!nameExists) {
            finalDocName = candidateName
            break
        }
        if (i == maxAttempts) {
            finalDocName = newDocName
        }
    }
    val now = System.currentTimeMillis().let { if (it > MonotonicClock.lastTimestamp) { MonotonicClock.lastTimestamp = it; it } else { MonotonicClock.lastTimestamp++; MonotonicClock.lastTimestamp } }
    // One stamp serves as the creation time, the edit time and the on-disk file name.
    val newDocument = AiDocument(
        createTime = now,
        displayName = finalDocName,
        dirPath = targetFolder.getPath(),
        fileName = now.toString(),
        pdfPageSizeType = sourceDocument.pdfPageSizeType,
        pdfPageOrientationType = sourceDocument.pdfPageOrientationType,
        lastEditTime = now
    )
    var newDocumentSharedTag = sourceDocument.sharedTag
    newDocument.sharedTag = newDocumentSharedTag
    val newPages = ArrayList<AiFile>(sourceDocument.aiFileList.size)
    // Each page is deep-copied and its fileId reset to 0 before the insert, and the copy is
    // pointed at the new document's relative path.
    for (page in sourceDocument.aiFileList) {
        val newPage = page.deepCopy()
        newPage.fileId = 0
        newPage.dirPath = newDocument.getRelativePath()
        newPages.add(newPage)
    }
    if (isAutoDocName && newPages.size == 1) {
        newPages[0].experienceTag = "1"
    }
    newDocument.aiFileList.addAll(newPages)
    // Renumbers pageOrder from 0 in list order, whatever order values the source pages had.
    for (i in 0 until newDocument.aiFileList.size) {
        newDocument.aiFileList[i].pageOrder = i
    }
    // The file copy runs before the inserts and is not undone if they fail.
    FileUtils.copyFileInternal(
        sourceDocument.getFullPath(context),
        newDocument.getFullPath(context),
        true
    )
    // A database failure is only logged; the document is still registered in memory and returned,
    // with docId and page ids not assigned from the inserts.
    try {
        newDocument.ensureDocUuid()
        newDocument.aiFileList.forEach { it1 -> it1.generateUuidIfEmpty() }
        newDocument.docId = documentDao.insert(newDocument)
        val ids = fileDao.insertAll(newDocument.aiFileList)
        // Ids are matched to pages by position; newPages holds the same objects as the document's
        // aiFileList, so the document's pages get the ids, and any extra ids are ignored.
        for (i in ids.indices) {
            if (i >= 0 && i < newPages.size) {
                newPages[i].fileId = ids[i]
            }
        }
    } catch (e: Throwable) {
        ErrorLogger.log("fdrcnad", e)
    }
    aiDocuments.add(newDocument)
    aiFiles.addAll(newPages)
    targetFolder.aiDocumentList.add(newDocument)
    CacheFileHelper.getInstance(context).clearCache(context)
    updateDocumentFolder(newDocument)
    scheduleDocumentSync(context, newDocument)
    return newDocument
}
