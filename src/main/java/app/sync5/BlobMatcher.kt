package app.sync5

import app.drive2.DriveFileInfo
import app.sync.manifest.Blob

object BlobMatcher {

    /** Returns true if the current blob (looked up by fileId) has the given md5sum */
    fun isBlobHashEqual(expectedMd5: String?, currentBlob: Blob?, blobById: Map<String, DriveFileInfo>): Boolean {
        if (expectedMd5.isNullOrEmpty()) return false
        val blobMd5 = currentBlob?.fileId
            ?.takeIf { it.isNotEmpty() }
            ?.let { blobById[it]?.md5sum }
        // A missing or empty md5 on either side never matches, so two unknown hashes are not
        // equal.
        return !blobMd5.isNullOrEmpty() && blobMd5 == expectedMd5
    }
}
