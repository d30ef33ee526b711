/*
 * Describes a local file by path, MD5 string, byte size and last-modified time, with equality,
 * hashing and a text form over all four fields.
 */
package app.sync7

class LocalBlob(path: String, md5: String, sizeBytes: Long, lastModified: Long)
{
    val path: String = path
    val md5: String = md5
    val sizeBytes: Long = sizeBytes
    val lastModified: Long = lastModified

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + sizeBytes.hashCode()
        result = 31 * result + lastModified.hashCode()
        result = 31 * result + md5.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LocalBlob) {
            return false
        }
        // Equality checks path, size and modification time in turn and returns false at the first
        // mismatch, so the md5 strings are compared only after all three match.
        if (path != other.path) {
            return false
        }
        if (sizeBytes != other.sizeBytes) {
            return false
        }
        return if (lastModified != other.lastModified) {
            false
        } else md5 == other.md5
    }

    override fun toString(): String {
        return "LocalBlob(path=" + path + ", sizeBytes=" + sizeBytes + ", lastModified=" + lastModified + ", md5=" + md5 + ")"
    }
}
