package util

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import app.log.ErrorLogger

/** Opens the system's location settings. */
fun openLocationSettings(activity: Activity) {
    try {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    } catch (e: Exception) {
        ErrorLogger.logError("olsoff", e)
    }
}
