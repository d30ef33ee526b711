/*
 * Ranks each folder child and compares only the ranks, so two subfolders or two documents compare
 * equal and ChainedComparator settles them. A child of any other kind throws
 * NoWhenBranchMatchedException.
 */
package app.sync6

import app.sync.manifest.FolderChild
import java.util.Comparator

/**
 * Orders subfolders before documents.
 */
class KindComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val ka = when (a as FolderChild) {
            is FolderChild.SubfolderChild -> 0
            is FolderChild.DocumentChild -> 1
            else -> throw NoWhenBranchMatchedException()
        }
        val kb = when (b as FolderChild) {
            is FolderChild.SubfolderChild -> 0
            is FolderChild.DocumentChild -> 1
            else -> throw NoWhenBranchMatchedException()
        }
        // Example: a subfolder (rank 0) against a document (rank 1) gives a negative result.
        return compareValues(ka, kb)
    }
}
