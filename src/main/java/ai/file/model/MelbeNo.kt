package ai.file.model

import android.content.Context
import app.data.copyWithoutNulls

data class MelbeNo(
        var id:Long,

        var dirPath:String,
        var fileName:String,

        var displayName:String,

        var createTime:Long,

        /**
         * 修改时间
         */
        var lastEditTime:Long,

        /**
         * 置顶时间
         */
        var pinnedTime:Long?,

        var backupInt1:Int,
        var backupInt2:Int,
        var backupInt3:Int,

        var backupLong1:Long,
        var backupLong2:Long,
        var backupLong3:Long,
        var uploadTimestamp:Long,

        var backupString1:String,
        var folderUuid:String,
        var backupString3:String,
        var backupString4:String,
        var backupString5:String,

        var otherJson:String,

        var melbeNoList:ArrayList<MelbeNo>,
        var aiDocumentList:ArrayList<AiDocument>
) {
    fun getPath(): String {
        return dirPath + "/" + fileName
    }


    val totalCount: Int
        get() = melbeNoList.size + aiDocumentList.size


    fun isNew(): Boolean {
        // -1 marks a folder made by the eight-argument constructor; the no-argument constructor
        // uses 0, so it is not treated as new.
        return id == -1L

    }


    // Counts the path separators left after stripping the root folder path
    fun isTopLevel(): Boolean {
        // Example: "pdf_file/root_f/abc" leaves "/abc" with one slash, so it is top level;
        // "pdf_file/root_f/a/b" leaves "/a/b" with two, so it is not.
        return getPath().replace(MelbeNo("pdf_file", "root_f", "", 0L, 0L, null, "", "").getPath(), "").count { it == '/' } < 2
    }


    fun removeAiDocuments(deleteAiDocumentList: List<AiDocument>) {
        // Matching is by docId, not object identity, and null entries are dropped from both lists.
        deleteAiDocumentList.copyWithoutNulls().map { it.docId }.toHashSet().let { removeIds ->
            aiDocumentList = aiDocumentList.copyWithoutNulls().filter { it.docId !in removeIds }.toCollection(ArrayList())

        }


    }

    fun getFullPath(context: Context): String {
        return context.filesDir.toString() +  "/" + dirPath + "/" + fileName

    }

    constructor() : this(0L, "", "", "", 0L,0L,null,0,0,0,0L,0L,0L,0L,"","","","","","", ArrayList(),ArrayList())

    constructor(dirPath:String,fileName:String,displayName:String,createTime:Long, lastEditTime:Long,pinnedTime:Long?,folderUuid:String,otherJson:String):
            this(-1L,dirPath,fileName,displayName,createTime,lastEditTime,pinnedTime,0,0,0,0L,0L,0L,0L,"",folderUuid,"","","",otherJson, ArrayList(),ArrayList())
}
