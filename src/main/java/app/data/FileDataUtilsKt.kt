/*
 * Finds a timestamp later than every create, edit and upload time on the given documents, their
 * files, or a folder, but not earlier than a fallback; copyWithoutNulls gives callers a fresh
 * null-free list to iterate.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.MelbeNo

fun nextTimestampForDocuments(fallbackTime: Long, vararg documents: AiDocument): Long {
    var maxTimestamp = Long.MIN_VALUE
    for (doc in documents) {
        val values = longArrayOf(
            doc.createTime,
            doc.lastEditTime,
            doc.uploadTimestamp
        )
        for (v in values) {
            maxTimestamp = if (v > maxTimestamp) v else maxTimestamp
        }
        for (f in doc.aiFileList) {
            val fileValues = longArrayOf(f.createTime, f.lastEditTime, f.uploadTimestamp)
            for (v in fileValues) {
                maxTimestamp = if (v > maxTimestamp) v else maxTimestamp
            }
        }
    }
    // Example: fallback 100 and newest stamp 150 give 151, newest 90 gives 100, and newest 100
    // gives 101; with no documents the fallback wins.
    return when {
        maxTimestamp < fallbackTime -> fallbackTime
        maxTimestamp == Long.MAX_VALUE -> Long.MAX_VALUE
        else -> maxTimestamp + 1
    }
}

fun nextTimestampForFolder(fallbackTime: Long, folder: MelbeNo): Long {
    var maxTimestamp = Long.MIN_VALUE
    val values = longArrayOf(
        folder.createTime,
        folder.lastEditTime,
        folder.uploadTimestamp
    )
    for (v in values) {
        maxTimestamp = if (v > maxTimestamp) v else maxTimestamp
    }
    return when {
        maxTimestamp < fallbackTime -> fallbackTime
        maxTimestamp == Long.MAX_VALUE -> Long.MAX_VALUE
        else -> maxTimestamp + 1
    }
}

/**
 * Always returns a new shallow copy; a filtered list is built only once a null is found.
 */
fun <T> Collection<T>.copyWithoutNulls(): ArrayList<T> {
    val list = ArrayList(this)
    if (list.isEmpty()) return list
    for (item in list) {
        if (item == null) {
            return ArrayList<T>(list.filterNotNull())
        }
    }
    return list
}

/** The same copy, called with the list as argument. */
@JvmName("copyWithoutNullsOf")
fun <T> copyWithoutNulls(list: Collection<T>): ArrayList<T> = list.copyWithoutNulls()
