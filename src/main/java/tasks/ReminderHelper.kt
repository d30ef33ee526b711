package tasks

import android.app.Activity
import app.language.AppPreferences

/** Remembers when the update sheet was last shown; cleared when the home screen closes. */
class ReminderHelper {
    fun onUpdateShown(activity: Activity) {
        AppPreferences.getInstance(activity).putLong("pl_upd_shown", System.currentTimeMillis())
    }

    fun clear(activity: Activity) {
        AppPreferences.getInstance(activity).prefs.edit().remove("pl_upd_shown").apply()
    }
}
