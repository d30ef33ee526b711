/*
 * Holds a document's uuid, edit time, per-page edit-time map and an advance flag in read-only
 * fields, and gives the object value equality, hashing and a text form over all four fields.
 */
package app.sync7

import java.util.LinkedHashMap

class DocumentCheckpoint(
    uuid: String,
    editTime: Long,
    pageEditTimes: LinkedHashMap<*, *>,
    advanceDocLastEditTime: Boolean)
{
    val uuid: String = uuid
    val editTime: Long = editTime
    val pageEditTimes: LinkedHashMap<*, *> = pageEditTimes
    val advanceDocLastEditTime: Boolean = advanceDocLastEditTime

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + editTime.hashCode()
        // The map's hash depends on its entries, not on insertion order, so two maps with the same
        // entries hash alike and still compare equal in equals.
        result = 31 * result + pageEditTimes.hashCode()
        result = 31 * result + advanceDocLastEditTime.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DocumentCheckpoint && uuid == other.uuid && editTime == other.editTime && pageEditTimes == other.pageEditTimes && advanceDocLastEditTime == other.advanceDocLastEditTime)
    }

    override fun toString(): String {
        return "DocumentCheckpoint(uuid=" + uuid + ", editTime=" + editTime + ", pageEditTimes=" + pageEditTimes + ", advanceDocLastEditTime=" + advanceDocLastEditTime + ")"
    }
}
