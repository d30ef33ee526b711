package app.ellelor

import ai.file.model.AiFile

interface FileDao {

    // 1. 查询所有
    fun getAll(): List<AiFile>

    // 2. 插入所有 (批量插入)
    fun insertAll(files: ArrayList<AiFile>):List<Long>

    // 3. 更新所有 (批量更新)
    fun updateAll(files: ArrayList<AiFile>) : Unit

    // 4. 删除单个实体
    fun delete(file: AiFile)

    fun deleteAll(files: ArrayList<AiFile>)

    /**
     * Returns the files whose dirPath equals the argument exactly, or an empty list when none
     * match.
     */
    fun getByDirPath(dirPath: String): List<AiFile>
    fun update(file: AiFile)

    fun insert(file: AiFile): Long

    /** Inserts or replaces the rows; returns their ids. */
    fun upsert(files: List<AiFile>): List<Long>

    fun findByIds(files: List<AiFile>): List<Long>
}
