package app.cachefile

import ai.file.model.AiFile
import android.content.Context
import java.io.File

/**
 * The AI filter result the cache already holds for [sourceAiFile] (a cached copy with the same
 * file id and creation time), copied to a temporary file outside the cache document so it survives
 * the cache wipe; null when there is none. The caller deletes the temporary file.
 */
internal fun CacheFileHelper.retainReusableAdjustMivoRa(context: Context, sourceAiFile: AiFile): File? {
    val cached = currentDocument?.aiFileList?.firstOrNull {
        it.fileId == sourceAiFile.fileId && it.createTime == sourceAiFile.createTime
    } ?: return null
    val result = File(cached.getAutoFilterImagePath(context))
    if (!result.isFile || result.length() <= 0) return null
    val temp = File(CacheFileHelper.getRootDir(context), "reuse_auto_filter.jpg")
    temp.parentFile?.mkdirs()
    result.copyTo(temp, overwrite = true)
    return temp
}
