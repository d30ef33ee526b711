/*
 * Marks which lock keys sit under the root by repeating passes over parentByLockKey until a pass
 * adds nothing, so children listed before their parents are still caught on a later pass.
 */
package app.sync6

internal fun collectRootLockKeys(
    parentByLockKey: LinkedHashMap<String, String>,
    fileTypeByLockKey: LinkedHashMap<String, String>,
    lockKeyByFolderUuid: LinkedHashMap<String, String>
): LinkedHashSet<String> {
    val rootLockKeys = LinkedHashSet<String>()
    var changed: Boolean
    do {
        changed = false
        parentByLockKey.forEach { (lockKey, parentFolderUuid) ->
            val parentLockKey = lockKeyByFolderUuid[parentFolderUuid]
            // Keys already marked are skipped, and a parent uuid missing from lockKeyByFolderUuid
            // gives null, which never matches.
            val isRoot = !rootLockKeys.contains(lockKey) && (
                fileTypeByLockKey[lockKey] == "pdf_file/root_f" ||
                    parentFolderUuid == "pdf_file/root_f" ||
                    rootLockKeys.contains(parentLockKey)
                )
            if (isRoot) {
                rootLockKeys += lockKey
                changed = true
            }
        }
    } while (changed)
    return rootLockKeys
}
