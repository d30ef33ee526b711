/*
 * Holds a folder's uuid and edit time as a value compared field by field; two checkpoints are
 * equal only when both uuid and editTime match.
 */
package app.sync7

class FolderCheckpoint(uuid: String, editTime: Long)
{
    val uuid: String = uuid
    val editTime: Long = editTime

    override fun hashCode(): Int {
        // Combines the uuid hash and the edit-time hash with multiplier 31, so objects that are
        // equal always hash alike.
        return 31 * uuid.hashCode() + editTime.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FolderCheckpoint) {
            return false
        }
        if (uuid != other.uuid) {
            return false
        }
        return if (editTime != other.editTime) {
            false
        } else {
            true
        }
    }

    override fun toString(): String {
        return "FolderCheckpoint(uuid=" + uuid + ", editTime=" + editTime + ")"
    }
}
