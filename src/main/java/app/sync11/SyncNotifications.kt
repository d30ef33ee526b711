/*
 * Posts or cancels an ongoing, silent upload-progress notification and stores the progress
 * percentage in app preferences under "i_syog". Both public entry points only pick a notification
 * ID and title and pass them to postUploadProgress. That method cancels the notification on a zero
 * total and skips posting when Android 13+ notification permission is missing. Otherwise it
 * recreates the low-importance channel and posts. Exceptions inside postUploadProgress are logged
 * rather than thrown.
 */
package app.sync11

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.data.AccountCache
import app.language.AppPreferences
import app.log.ErrorLogger
import app.permission.NotificationPermission
import pdf.scanner.scannerapp.free.pdfscanner.R

object SyncNotifications {

    /**
     * Uses notification ID 10, so repeated calls update one in-progress notification instead of
     * stacking new ones.
     */
    fun showPendingUpload(
            context: Context,
            uploadDoneBytes: Int,
            uploadTotalBytes: Int,
    ) {
        postUploadProgress(
                context = context,
                notificationId = 10,
                title = context.getString(R.string.notification_call_transfering),
                uploadDoneBytes = uploadDoneBytes,
                uploadTotalBytes = uploadTotalBytes,
        )
    }

    /**
     * Uses ID 11, so posting the completed state does not replace or cancel the pending
     * notification (ID 10).
     */
    fun showCompletedUpload(
            context: Context,
            uploadDoneBytes: Int,
            uploadTotalBytes: Int,
    ) {
        postUploadProgress(
                context = context,
                notificationId = 11,
                title = context.getString(R.string.notification_call_transfer_completed),
                uploadDoneBytes = uploadDoneBytes,
                uploadTotalBytes = uploadTotalBytes,
        )
    }

    private fun postUploadProgress(
            context: Context,
            notificationId: Int,
            title: String,
            uploadDoneBytes: Int,
            uploadTotalBytes: Int,
    ) {
        // If the manager cannot be obtained, the error is logged and nothing is posted or
        // cancelled.
        val notificationManager = try { NotificationManagerCompat.from(context) } catch (error: Exception) { ErrorLogger.logError("dnmangnot", error); return }
        try {
            // A zero total resets the stored percentage to 0 and removes this ID's notification,
            // even without notification permission.
            if (uploadTotalBytes == 0) {
                val appContext = AccountCache.getInstance(context).context
                val prefs = AppPreferences.getInstance(appContext)
                prefs.putInt("i_syog", 0, false)
                notificationManager.cancel(notificationId)
                return
            }

            // On Android 13+ without the runtime permission, this returns before the percentage is
            // stored, so "i_syog" keeps its previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(context, NotificationPermission.notificationPermissions[0])
                    != PackageManager.PERMISSION_GRANTED
            ) return
            // Negative totals fall back to 1, so the division below has a positive divisor. Done
            // bytes are clamped into 0..max, e.g. 1500 of 1000 shows as 1000.
            val max = uploadTotalBytes.takeIf { it > 0 } ?: 1
            val progress = uploadDoneBytes.coerceIn(0, max)
            val appContext = AccountCache.getInstance(context).context
            val prefs = AppPreferences.getInstance(appContext)
            // Float math avoids Int overflow of progress*100, e.g. 300 of 1200 stores 25, and
            // truncation makes 1199 of 1200 store 99.
            prefs.putInt("i_syog", ((progress * 100f) / max).toInt(), false)

            // If no launch intent exists or the lookup throws, an empty Intent is used so a
            // content intent is still attached.
            val intent = try { context.packageManager.getLaunchIntentForPackage(context.packageName) } catch (error: Exception) { ErrorLogger.logError("licpglaft", error); null }
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            // Using the notification ID as the request code keeps separate PendingIntents for IDs
            // 10 and 11.
            val pendingIntent = PendingIntent.getActivity(context, notificationId, intent ?: Intent(), flags)

            val sound = Settings.System.DEFAULT_NOTIFICATION_URI
            val audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT

            // Creating the channel on each post is allowed, because Android reuses an existing
            // channel with this ID instead of duplicating it.
            val notificationChannel = NotificationChannel(
                    "AnyScannerUploadNotify",
                    context.getString(R.string.notification_call_progress_title),
                    NotificationManager.IMPORTANCE_LOW,)
            notificationChannel.setSound(sound, audioAttributes)
            notificationChannel.enableVibration(false)
            notificationManager.createNotificationChannel(notificationChannel)

            // Silent and only-alert-once, so progress updates replace the notification in place
            // without sound, vibration or lights.
            val notification = NotificationCompat.Builder(context, "AnyScannerUploadNotify")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notification_icon)
                .setWhen(System.currentTimeMillis())
                .setChannelId("AnyScannerUploadNotify")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSilent(true)
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setColor(Color.parseColor("#00334C")).setLights(0, 0, 0).setProgress(max, progress, false)
                .setSound(null).setVibrate(null).build()

            notificationManager.notify(notificationId, notification)
        } catch (error: Exception) {
            ErrorLogger.logError("dnmangnot", error)
        }
    }
}
