/*
 * Requests the notification permission on Android 13+ at most once, counting attempts in memory on
 * AppSettings and in preferences under pb_it_rdntp. requestNotificationPermission returns true
 * only when it has launched the system request. An existing grant, an older Android, a due
 * rationale, an earlier attempt or any exception all give false.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.data.AppSettings
import app.language.AppPreferences
import app.log.ErrorLogger

object NotificationPermission {

    /**
     * Holds one permission, read by index 0 in both methods below.
     */
    val notificationPermissions = arrayOf(
        Manifest.permission.POST_NOTIFICATIONS
    )

    /**
     * 请求通知权限的方法，主要用于Android 13及以上版本
     *
     * @param activity Activity实例，用于权限请求
     * @param requestCode 权限请求码，用于标识权限请求
     * @return true 表示已发起通知权限请求，否则返回false
     */
    /** True when notifications may be posted; [requestCode] names the prompt that would ask. */
    fun isGranted(activity: Activity, requestCode: Int): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(activity, notificationPermissions[0]) == PackageManager.PERMISSION_GRANTED

    /**
     * The request code is passed straight to requestPermissions, so the result callback can match
     * it.
     */
    fun requestNotificationPermission(activity: Activity, requestCode: Int): Boolean {
        try {
            val version = Build.VERSION.SDK_INT
            val ps = notificationPermissions
            try {
                // 低于Android 13或权限已授予时无需请求
                if (version < Build.VERSION_CODES.TIRAMISU
                    || ContextCompat.checkSelfPermission(activity, ps[0])
                    == PackageManager.PERMISSION_GRANTED
                )
                    return false
                val st = AppSettings.getInstance(activity)
                // 获取已请求通知权限的次数
                val requestCount = st.notificationRequestCount ?: run {
                    val storedCount = AppPreferences.getInstance(st.context).prefs.getInt(
                        "pb_it_rdntp", 0
                    )
                    st.notificationRequestCount = storedCount
                    storedCount
                }
                // Android 13及以上版本的权限处理逻辑
                if (version >= Build.VERSION_CODES.TIRAMISU) {
                    // Only a count of 0 can lead to a request; from 1 up this returns false.
                    if (requestCount < 1) {
                        // 首次请求通知权限
                        if (MediaPermissions.hasAnyPermission(activity, ps)) {
                            return false
                        } else {
                            // The count is raised and saved before the request launches, so a
                            // dismissed prompt still counts as the one attempt.
                            st.notificationRequestCount = requestCount + 1
                            // 保存请求次数
                            AppPreferences.getInstance(st.context).putInt(
                                "pb_it_rdntp", requestCount + 1, false
                            )
                            // 请求通知权限
                            if (version >= Build.VERSION_CODES.TIRAMISU) {
                                ActivityCompat.requestPermissions(activity, ps, requestCode)
                            }
                        }
                    } else {
                        // 非首次请求通知权限
                        return false
                    }
                }
            } catch (e: Exception) {
                // Any failure in the checks or the request is logged and reported as false.
                ErrorLogger.logError("maricafra", e)
                return false
            }
        } catch (err: Exception) {
            ErrorLogger.logError("maricafra", err)
            return false
        }
        // Reached only after requestPermissions was called.
        return true
    }

}
