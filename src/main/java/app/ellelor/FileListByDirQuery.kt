/*
 * Loads every t_ai_file row whose dirPath equals the given path and turns each row into an AiFile.
 * Instances are called with a SQLiteConnection. The statement is prepared, bound and stepped, then
 * closed in finally, so it is released on both success and error. The database parameter is the
 * AiFileDaoImpl3 DAO, whose converters turn stored text back into crop, filter, OCR and file-type
 * values. Column positions are looked up by name once and reused for every row.
 */
package app.ellelor

import ai.file.model.AiFile
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.editdata.CropData
import app.editdata.FilterData
import app.editdata.OcrResult

    /**
     * Holds only the path and the DAO, and each invoke runs a fresh query, so the result reflects
     * the table at call time.
     */
    class FileListByDirQuery(val dirPath: String,val database: AiFileDaoImpl3,) :
        Function1<SQLiteConnection, List<AiFile>> {
        override fun invoke(p1: SQLiteConnection): List<AiFile> {
            // The query has no ORDER BY, so the list order is whatever SQLite returns; callers
            // that need page order must sort, for example by pageOrder.
            val _sql: String = "SELECT * FROM t_ai_file where dirPath=?"
            var _stmt: SQLiteStatement = p1.prepare(_sql)
            return try {
                val _argIndex = 1
                // The path binds to the single placeholder at index 1. Because it is a bound
                // parameter rather than concatenated text, any characters in the path are matched
                // literally.
                _stmt.bindText(_argIndex, dirPath)
                // getColumnIndexOrThrow fails here, before any row is read, if a named column is
                // absent, so a renamed column surfaces as an exception rather than as wrong data.
                val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfDirPath: Int = getColumnIndexOrThrow(_stmt, "dirPath")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
                val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
                val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
                val _columnIndexOfLastEditTime: Int = getColumnIndexOrThrow(_stmt, "lastEditTime")
                val _columnIndexOfPageOrder: Int = getColumnIndexOrThrow(_stmt, "pageOrder")
                val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
                val _columnIndexOfCropData: Int = getColumnIndexOrThrow(_stmt, "cropData")
                val _columnIndexOfFilterData: Int = getColumnIndexOrThrow(_stmt, "filterData")
                val _columnIndexOfOcrResult: Int = getColumnIndexOrThrow(_stmt, "ocrResult")
                // Stored names differ from field names. bs_1 feeds aiFileType. bi_1 to bi_3 feed
                // backupInt1 to backupInt3, even though the index names end in 2 to 4. bs_2 onward
                // are shifted the same way.
                val _columnIndexOfAiFileType: Int = getColumnIndexOrThrow(_stmt, "bs_1")
                val _columnIndexOfBackupInt2: Int = getColumnIndexOrThrow(_stmt, "bi_1")
                val _columnIndexOfBackupInt3: Int = getColumnIndexOrThrow(_stmt, "bi_2")
                val _columnIndexOfBackupInt4: Int = getColumnIndexOrThrow(_stmt, "bi_3")
                val _columnIndexOfBackupLong1: Int = getColumnIndexOrThrow(_stmt, "bl_1")
                val _columnIndexOfBackupLong2: Int = getColumnIndexOrThrow(_stmt, "bl_2")
                val _columnIndexOfBackupLong3: Int = getColumnIndexOrThrow(_stmt, "bl_3")
                val _columnIndexOfBackupLong4: Int = getColumnIndexOrThrow(_stmt, "bl_4")
                val _columnIndexOfBackupString1: Int = getColumnIndexOrThrow(_stmt, "bs_2")
                val _columnIndexOfBackupString2: Int = getColumnIndexOrThrow(_stmt, "bs_3")
                val _columnIndexOfBackupString3: Int = getColumnIndexOrThrow(_stmt, "bs_4")
                val _columnIndexOfBackupString4: Int = getColumnIndexOrThrow(_stmt, "bs_5")

                val _columnIndexOfOtherJson: Int = getColumnIndexOrThrow(_stmt, "other_json")


                // A query that matches no rows leaves the loop at once and returns this list
                // empty, not null.
                val _result: MutableList<AiFile> = mutableListOf<AiFile>()
                while (_stmt.step()) {
                    val _item: AiFile
                    val _tmpFileId: Long = _stmt.getLong(_columnIndexOfFileId)
                    val _tmpDirPath: String
                    _tmpDirPath = _stmt.getText(_columnIndexOfDirPath)
                    val _tmpFileName: String
                    _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    val _tmpDisplayName: String
                    _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                    val _tmpCreateTime: Long
                    _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
                    val _tmpLastEditTime: Long
                    _tmpLastEditTime = _stmt.getLong(_columnIndexOfLastEditTime)
                    val _tmpPageOrder: Int
                    // pageOrder is read as a Long and narrowed with toInt; a stored 7 becomes 7,
                    // while values beyond Int range wrap.
                    _tmpPageOrder = _stmt.getLong(_columnIndexOfPageOrder).toInt()
                    val _tmpNote: String
                    _tmpNote = _stmt.getText(_columnIndexOfNote)

                    // Only cropData, filterData and ocrResult are checked for NULL. A NULL in one
                    // of them yields a null field without calling the converter; for example, a
                    // row with no crop stored gives cropData = null.
                    val _tmpCropData: String?
                    if (_stmt.isNull(_columnIndexOfCropData)) {
                        _tmpCropData = null
                    } else {
                        _tmpCropData = _stmt.getText(_columnIndexOfCropData)
                    }

                    val cropDataString: CropData? = if (_tmpCropData == null) {
                        null
                    } else {
                        // Non-null text is parsed by the DAO's converters. Any exception thrown
                        // here escapes invoke after finally closes the statement.
                        database.converters.toCropData(_tmpCropData)

                    }
                    val _tmpFilterData: String?
                    if (_stmt.isNull(_columnIndexOfFilterData)) {
                        _tmpFilterData = null
                    } else {
                        _tmpFilterData = _stmt.getText(_columnIndexOfFilterData)
                    }

                    val filterString: FilterData? = if (_tmpFilterData == null) {
                        null
                    } else {
                        database.converters.toFilterData(_tmpFilterData)

                    }

                    val _tmpOcrResult: String?
                    if (_stmt.isNull(_columnIndexOfOcrResult)) {
                        _tmpOcrResult = null
                    } else {
                        _tmpOcrResult = _stmt.getText(_columnIndexOfOcrResult)
                    }
                    val ocrResult: OcrResult? = if (_tmpOcrResult == null) {
                        null
                    } else {
                        database.converters.toOcrResult(_tmpOcrResult )
                    }

                    // The bs_1 text is resolved to a type value by converters.fromName in the
                    // apply block below.
                    val _tmpAiFileType: String
                    _tmpAiFileType = _stmt.getText(_columnIndexOfAiFileType)
                    val _tmpBackupInt1: Int
                    // bi_1 is read through _columnIndexOfBackupInt2 and stored as backupInt1,
                    // narrowed to Int the same way as pageOrder.
                    _tmpBackupInt1 = _stmt.getLong(_columnIndexOfBackupInt2).toInt()
                    val _tmpBackupInt2: Int
                    _tmpBackupInt2 = _stmt.getLong(_columnIndexOfBackupInt3).toInt()
                    val _tmpBackupInt3: Int
                    _tmpBackupInt3 = _stmt.getLong(_columnIndexOfBackupInt4).toInt()
                    val _tmpBackupLong1: Long
                    _tmpBackupLong1 = _stmt.getLong(_columnIndexOfBackupLong1)
                    val _tmpBackupLong2: Long
                    _tmpBackupLong2 = _stmt.getLong(_columnIndexOfBackupLong2)
                    val _tmpBackupLong3: Long
                    _tmpBackupLong3 = _stmt.getLong(_columnIndexOfBackupLong3)
                    val _tmpBackupLong4: Long
                    _tmpBackupLong4 = _stmt.getLong(_columnIndexOfBackupLong4)
                    val _tmpBackupString1: String
                    _tmpBackupString1 = _stmt.getText(_columnIndexOfBackupString1)
                    val _tmpBackupString2: String
                    _tmpBackupString2 = _stmt.getText(_columnIndexOfBackupString2)
                    val _tmpBackupString3: String
                    _tmpBackupString3 = _stmt.getText(_columnIndexOfBackupString3)
                    val _tmpBackupString4: String
                    _tmpBackupString4 = _stmt.getText(_columnIndexOfBackupString4)
                    val _tmpOtherJson: String
                    _tmpOtherJson = _stmt.getText(_columnIndexOfOtherJson)
                    // The entity is built with its no-argument constructor and filled by property
                    // assignment, so every mapped field must be a settable property of AiFile.
                    _item = AiFile().apply {
                        this.fileId=  _tmpFileId

                        this.dirPath= _tmpDirPath

                        this.fileName= _tmpFileName

                        this.displayName= _tmpDisplayName

                        this.createTime=_tmpCreateTime

                        this.lastEditTime=_tmpLastEditTime

                        this.pageOrder=_tmpPageOrder

                        this.note=_tmpNote

                        this.cropData=cropDataString

                        this.filterData=filterString

                        this.ocrResult=ocrResult

                        this.aiFileType=database.converters.fromName(_tmpAiFileType)

                        this.backupInt1=_tmpBackupInt1

                        this.backupInt2= _tmpBackupInt2

                        this.backupInt3=_tmpBackupInt3

                        this.backupLong1=_tmpBackupLong1

                        this.backupLong2=_tmpBackupLong2

                        this.backupLong3=_tmpBackupLong3


                        // bl_4 goes into uploadTimestamp rather than into a fourth backup long.
                        this.uploadTimestamp= _tmpBackupLong4


                        // bs_2 to bs_5 carry fileUuid, backupResultFileIdStr,
                        // backupOriginFileIdStr and experienceTag, in that order.
                        this.fileUuid=_tmpBackupString1

                        this.backupResultFileIdStr=_tmpBackupString2

                        this.backupOriginFileIdStr=_tmpBackupString3

                        this.experienceTag=_tmpBackupString4

                        this.otherJson=_tmpOtherJson
                    }

                    // Rows are appended in step order, so the list follows the order in which the
                    // statement returns rows.
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the statement even when binding, a missing column or
                // a converter throws.
                _stmt.close()
            }
        }

    }
