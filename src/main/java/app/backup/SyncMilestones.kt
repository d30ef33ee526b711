package app.backup

import android.content.Context
import app.language.AppPreferences

/**
 * Whether the start of a backup or restore was logged and its success is still to be logged. The
 * flags live here and in AppPreferences ("b_bsl_124", "b_rsl_124"), read from there on first use.
 */
class SyncMilestones private constructor(val context: Context) {
    var backupStartLogged: Boolean = AppPreferences.instance(context).getBoolean("b_bsl_124", false)
    var restoreStartLogged: Boolean = AppPreferences.instance(context).getBoolean("b_rsl_124", false)

    fun isBackupStartLogged(): Boolean = backupStartLogged

    fun isRestoreStartLogged(): Boolean = restoreStartLogged

    companion object {
        @Volatile
        private var instance: SyncMilestones? = null

        fun get(context: Context): SyncMilestones =
            instance ?: synchronized(this) {
                instance ?: SyncMilestones(context.applicationContext).also { instance = it }
            }
    }
}
