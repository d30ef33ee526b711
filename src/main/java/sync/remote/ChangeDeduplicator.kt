/*
 * Deduplicates change-page entries by change file ID.
 */
package sync.remote

/** Changes页合并同fid：后出现条目覆盖前出现条目并保留最后位置。 */
internal fun RemoteChange.keepLatestChanges(): List<RemoteChange.Entry> {
    if (list.size < 2) return list
    return linkedMapOf<String, RemoteChange.Entry>()
        .apply {
            list.forEach { entry ->
                remove(entry.change.fileId)
                put(entry.change.fileId, entry)
            }
        }
        .values
        .toList()
}
