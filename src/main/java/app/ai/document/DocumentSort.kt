package app.ai.document

import ai.file.model.MelbeNo
import androidx.fragment.app.FragmentActivity
import functions.FolderOrderFunction
import document.SortField
import sorting.SortOrder

/** 按设置的排序字段和方向对列表副本排序。 */
fun List<MelbeNo>.sortDocuments(context: FragmentActivity): ArrayList<MelbeNo> {
    // Both settings are read once per call, and only the copy is sorted, so the receiver list
    // keeps its order.
    val sortBy = app.data.AppSettings.getInstance(context).sortBy
    val sortOrder = app.data.AppSettings.getInstance(context).sortOrder
    val docList = ArrayList(this)
    when (sortBy) {
        SortField.RECENT -> {
            when (sortOrder) {
                SortOrder.ASC -> {
                    val comparison = LegacyBaseline(0)
                    // Each comparison result is cast to Int; a non-Int result throws
                    // ClassCastException, which nothing here catches.
                    docList.sortWith { a, b -> comparison(a, b) as Int }
                }
                SortOrder.DESC -> {
                    val comparison = PathBuilder()
                    docList.sortWith { a, b -> comparison(a, b) as Int }
                }
            }
        }
        SortField.NAME -> {
            when (sortOrder) {
                SortOrder.ASC -> {
                    val comparison = SortOrJoinFunction(0)
                    // Mode 0 orders by createTime ascending; a null element throws
                    // NullPointerException.
                    docList.sortWith { a, b -> comparison(a, b) as Int }
                }
                SortOrder.DESC -> {
                    val comparison = FolderOrderFunction(1)
                    docList.sortWith { a, b -> comparison(a, b) as Int }
                }
            }
        }
        SortField.SIZE -> {
            when (sortOrder) {
                SortOrder.ASC -> {
                    val comparison = AdLoadHandler()
                    docList.sortWith { a, b -> comparison(a, b) as Int }
                }
                SortOrder.DESC -> {
                    val comparison = AdHolder()
                    docList.sortWith { a, b -> comparison(a, b) as Int }
                }
            }
        }
    }
    return docList
}
