/*
 * Sorts a copy of a MelbeNo list by the field and direction read from AppSettings, leaving the
 * receiver unchanged.
 */
package app.ai.document

import ai.file.model.MelbeNo
import androidx.fragment.app.FragmentActivity
import document.SortField
import document.SortOrder2

/** 按设置的排序字段和方向对列表副本排序。 */
fun List<MelbeNo>.sortDocuments(context: FragmentActivity): ArrayList<MelbeNo> {
    val sortBy = app.data.AppSettings.getInstance(context).getSortBy()
    val sortOrder = app.data.AppSettings.getInstance(context).getSortOrder()
    val docList = ArrayList(this)
    // Unlike sortDocumentsSafely, there is no secondary key and no exception handling. Because
    // sortWith is stable, items with equal keys keep their input order.
    when (sortBy) {
        SortField.MODIFIED_DATE -> {
            when (sortOrder) {
                SortOrder2.ASCENDING -> {
                    docList.sortWith(compareBy { it.lastEditTime })
                }
                SortOrder2.DESCENDING -> {
                    docList.sortWith(compareByDescending { it.lastEditTime })
                }
            }
        }
        SortField.CREATION_DATE -> {
            when (sortOrder) {
                SortOrder2.ASCENDING -> {
                    // SortOrJoinFunction in mode 0 returns -1, 0 or 1 by createTime, so the cast
                    // to Int holds. For example, createTime 5 against 9 gives -1, and the item
                    // with 5 sorts first.
                    val comparison = SortOrJoinFunction(0)
                    docList.sortWith { a, b -> comparison(a, b) as Int }
                }
                SortOrder2.DESCENDING -> {
                    docList.sortWith(compareByDescending { it.createTime })
                }
            }
        }
        SortField.FILE_NAME -> {
            when (sortOrder) {
                SortOrder2.ASCENDING -> {
                    docList.sortWith(compareBy { it.displayName })
                }
                SortOrder2.DESCENDING -> {
                    docList.sortWith(compareByDescending { it.displayName })
                }
            }
        }
    }
    return docList
}
