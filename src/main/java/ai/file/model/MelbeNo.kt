/*
 * Holds one node of a tree of records: path parts, times, spare backup fields and two child lists,
 * one of nested MelbeNo entries and one of AiDocument entries. id aliases folderId, and the
 * secondary constructor sets it to -1, which isNew reports as new. Paths are built as
 * dirPath/fileName, either alone or under the app's files directory.
 */
package ai.file.model

import android.content.Context
import app.data.copyWithoutNulls
import java.util.UUID

data class MelbeNo(
        var folderId:Long = 0L,

        var dirPath:String = "",
        var fileName:String = "",

        var displayName:String = "",

        var createTime:Long = 0L,

        /**
         * 修改时间
         */
        var lastEditTime:Long = 0L,

        /**
         * 置顶时间
         */
        var pinnedTime:Long? = null,

        var backupInt1:Int = 0,
        var backupInt2:Int = 0,
        var backupInt3:Int = 0,

        var backupLong1:Long = 0L,
        var backupLong2:Long = 0L,
        var backupLong3:Long = 0L,
        var uploadTimestamp:Long = 0L,

        var backupString1:String = "",
        var folderUuid:String = "",
        var backupString3:String = "",
        var backupString4:String = "",
        var backupString5:String = "",

        var otherJson:String = "",

        var melbeNoList:ArrayList<MelbeNo> = ArrayList(),
        var aiDocumentList:ArrayList<AiDocument> = ArrayList()
) {
    var id: Long
        get() = folderId
        set(value) { folderId = value }

    fun getPath(): String {
        return dirPath + "/" + fileName
    }

    fun getRelativePath(): String = getPath()

    @get:JvmName("relativePathValue")
    val relativePath: String get() = getPath()


    val totalCount: Int
        get() = melbeNoList.size + aiDocumentList.size


    fun isNew(): Boolean {
        return id == -1L

    }


    // Counts the path separators left after stripping the root folder path
    fun isTopLevel(): Boolean {
        // Example: the root path is "pdf_file/root_f", so "pdf_file/root_f/a" leaves "/a" with one
        // slash and is top level, while "pdf_file/root_f/a/b" leaves two slashes and is not.
        return getPath().replace(MelbeNo("pdf_file", "root_f", "", 0L, 0L, null, "", "").getPath(), "").count { it == '/' } < 2
    }


    /**
     * Removes documents by docId rather than by object identity, and also drops nulls from
     * aiDocumentList while rebuilding it.
     */
    fun removeAiDocuments(deleteAiDocumentList: List<AiDocument>) {
        deleteAiDocumentList.copyWithoutNulls().map { it.docId }.toHashSet().let { removeIds ->
            aiDocumentList = aiDocumentList.copyWithoutNulls().filter { it.docId !in removeIds }.toCollection(ArrayList())

        }


    }

    /**
     * Assigns a random UUID only when none is set, so repeated calls keep the first one.
     */
    fun ensureFolderUuid() {
        if (folderUuid.isEmpty()) {
            folderUuid = UUID.randomUUID().toString()
        }
    }

    fun getFullPath(context: Context): String {
        return context.filesDir.toString() +  "/" + dirPath + "/" + fileName

    }


    constructor(dirPath:String,fileName:String,displayName:String,createTime:Long, lastEditTime:Long,pinnedTime:Long?,folderUuid:String,otherJson:String):
            this(-1L,dirPath,fileName,displayName,createTime,lastEditTime,pinnedTime,0,0,0,0L,0L,0L,0L,"",folderUuid,"","","",otherJson, ArrayList(),ArrayList())
}
