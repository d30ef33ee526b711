/*
 * Shows a document's first sorted page as its thumbnail, and sorts document lists by the user's
 * sort settings with a docUuid tie-break.
 */
package app.ai.document

import ai.file.model.AiDocument
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import document.SortField
import document.SortOrder2

/** 缩略图固定展示排序后的第一张图片。 */
fun AppCompatImageView.showThumbnail(context: FragmentActivity, aiDocument: AiDocument) {
    // An empty file list leaves the view untouched.
    val firstAiFile = aiDocument.aiFileList.getSortedFiles(context).firstOrNull()
    firstAiFile?.let { show(context, it) }
}

/** 按设置的排序字段和方向对副本排序，出错时返回原列表的副本。 */
fun List<AiDocument>.sortDocumentsSafely(context: FragmentActivity): ArrayList<AiDocument> {
    val sortBy = app.data.AppSettings.getInstance(context).getSortBy()
    val sortOrder = app.data.AppSettings.getInstance(context).getSortOrder()
    val source = ArrayList(this)
    return try {
        val primaryComparator = when (sortBy) {
            SortField.MODIFIED_DATE -> FieldComparator(0)
            SortField.CREATION_DATE -> SecondFieldComparator(0)
            SortField.FILE_NAME -> KeyComparator()
        }
        val ordered = when (sortOrder) {
            SortOrder2.ASCENDING -> primaryComparator
            // Only the primary key is reversed; the docUuid tie-break in FallbackNameComparator
            // stays ascending.
            SortOrder2.DESCENDING -> primaryComparator.reversed()
        }
        val stableKeyComparator = FallbackNameComparator(ordered)
        source.sortWith(stableKeyComparator)
        source
    } catch (e: Exception) {
        e.printStackTrace()
        ArrayList(this)
    }
}
