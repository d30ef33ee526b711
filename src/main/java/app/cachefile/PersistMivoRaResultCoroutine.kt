/*
 * Copies an auto-filter image from a cache AiFile onto the stored file with the same fileId. It
 * writes only when the cache image exists, the stored file is found, its createTime matches and
 * CacheFileHelper.isSameAiFile agrees. Any failed check returns without writing.
 */
package app.cachefile

import ai.file.model.AiFile
import android.content.Context
import app.data.FileDataRepo
import app.language.FileUtils

internal suspend fun CacheFileHelper.persistAdjustMivoRaResult(
    cacheImageFile: AiFile,
    context: Context
) {
    if (!cacheImageFile.hasAutoFilterImage(context)) return

    val realFileDataRepo = FileDataRepo.getInstance(context)
    val realImageFile = realFileDataRepo.findFileById(cacheImageFile.fileId)
    if (realImageFile == null) return
    if (realImageFile.createTime != cacheImageFile.createTime) return
    if (!CacheFileHelper.isSameAiFile(realImageFile, context, cacheImageFile)) return

    FileUtils.copyFile(
        cacheImageFile.getAutoFilterImagePath(context),
        realImageFile.getAutoFilterImagePath(context)
    )
}
