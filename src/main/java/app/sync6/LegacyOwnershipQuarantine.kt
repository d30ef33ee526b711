/*
 * Groups folder, doc and page UUIDs in insertion-ordered sets.
 */
package app.sync6

internal data class LegacyOwnershipQuarantine(
    val folderUuids: LinkedHashSet<String>,
    val docUuids: LinkedHashSet<String>,
    val pageUuids: LinkedHashSet<String>,
)
