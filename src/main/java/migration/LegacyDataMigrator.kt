package migration

import android.content.Context
import android.os.Environment
import app.permission.MediaPermissions
import java.io.File
import tasks.PathState

/**
 * Moves documents saved by older versions in the shared "Documents/Any Scanner" folder into the
 * app's own document folder. The shared folder can be read only with storage access.
 */
class LegacyDataMigrator private constructor() {
    var sourceDir: File? = null
    var targetDir: File? = null

    private fun legacyDir(): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Any Scanner")

    /** The old folder still holds files and the app cannot read them yet. */
    fun shouldShowDialog(context: Context): Boolean {
        if (PathState.migrated) return false
        val dir = legacyDir()
        val hasFiles = dir.isDirectory && !dir.listFiles().isNullOrEmpty()
        return hasFiles && MediaPermissions.getStoragePermissionLevel(context) != 2
    }

    /** Finds the folders to move: the old folder (if it holds files) into the app's root folder. */
    suspend fun check(context: Context) {
        val dir = legacyDir()
        if (dir.isDirectory && !dir.listFiles().isNullOrEmpty()) {
            sourceDir = dir
            targetDir = File(context.filesDir, "pdf_file/root_f")
        } else {
            PathState.migrated = true
        }
    }

    /** Copies the old files in (existing files are kept) and marks the move done. */
    suspend fun migrate(context: Context) {
        if (sourceDir == null) check(context)
        val source = sourceDir
        val target = targetDir
        if (source != null && target != null && source.canRead()) {
            target.mkdirs()
            source.copyRecursively(target, overwrite = false) { _, _ -> OnErrorAction.SKIP }
            PathState.migrated = true
        }
    }

    companion object {
        private val instance = LegacyDataMigrator()

        @JvmStatic
        fun getInstance(): LegacyDataMigrator = instance
    }
}
