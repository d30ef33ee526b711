package app.share

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Parcelable
import app.log.ErrorLogger
import app.share2.ShareAppInfo
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ShareHelper {

    suspend fun scanFiles(context: Context ,files: ArrayList<String>) {
        // An empty list skips the scan, and no MIME types or completion callback are passed.
        if (files.isNotEmpty()) {
            MediaScannerConnection.scanFile(context, files.toTypedArray(), null, null)
        }
    }

    suspend fun createShareIntent(
        activity: Activity,
        files: ArrayList<File>,
        uris: ArrayList<Parcelable>,
        sig: String?,
        appInfo: ShareAppInfo?,
        type: String
    ): Intent? {
        val share: Intent
        // Exactly one URI selects the single form, which reads files.first(), so files must be
        // non-empty then; zero URIs fall into the multiple branch with an empty stream list.
        if (uris.size == 1) {
            share = Intent(Intent.ACTION_SEND)
            share.type = type
            share.putExtra(Intent.EXTRA_STREAM, uris.first())
            share.putExtra(Intent.EXTRA_SUBJECT, files.first().name)
        } else {
            share = Intent(Intent.ACTION_SEND_MULTIPLE)
            share.type = "*/*"
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        // The read grant lets the receiving app open the content URIs in EXTRA_STREAM.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (!sig.isNullOrEmpty()) {
            val hasMatchingApp: Boolean = hasMatchingApp(activity, appInfo)
            if (hasMatchingApp) {
                val dash: String = "—".repeat(20) // 20 em dashes
                // The text is five blank lines, a rule of 20 em dashes, then the signature,
                // leaving room above for a message.
                share.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n$dash\n$sig")
            }
        }

        return share
    }



    suspend fun hasMatchingApp(activity: Activity, appInfo: ShareAppInfo?): Boolean {
        // A null target returns false before the app list is loaded.
        if (appInfo == null){
            return false
        }
        val emailList: List<ShareAppInfo> = withContext(
            Dispatchers.IO
        ) { emailAppList(activity) }
        for (shareAppInfo: ShareAppInfo in emailList) {
            // A match needs both the package and the launcher name to be equal.
            if (appInfo.appPackage == shareAppInfo.appPackage &&
                appInfo.appLauncherName == shareAppInfo.appLauncherName
            ) {
                return true
            }
        }
        return false
    }


    suspend fun startShare(
        activity: Activity,
        files: ArrayList<File>,
        uris: ArrayList<Parcelable>,
        sig: String?,
        appInfo: ShareAppInfo?,
        type: String,
        requestCode: Int = 1,
        exclude: ArrayList<ComponentName> = ArrayList<ComponentName>(),
        content: String? = null
    ) {
        val share: Intent

        if (uris.size == 1) {
            share = Intent(Intent.ACTION_SEND)
            share.type = type
            // Content becomes the subject only when the target is not a matching email app; a
            // matching app, or empty content, gets the first file's name.
            if (!content.isNullOrEmpty()) {
                val hasMatchingApp: Boolean = hasMatchingApp(activity, appInfo)
                if (hasMatchingApp) {
                    share.putExtra(Intent.EXTRA_STREAM, uris.first())
                    share.putExtra(Intent.EXTRA_SUBJECT, files.first().name)
                } else {
                    share.putExtra(Intent.EXTRA_STREAM, uris.first())
                    share.putExtra(Intent.EXTRA_SUBJECT, content)
                }
            } else {
                share.putExtra(Intent.EXTRA_STREAM, uris.first())
                share.putExtra(Intent.EXTRA_SUBJECT, files.first().name)
            }
        } else {
            share = Intent(Intent.ACTION_SEND_MULTIPLE)
            share.type = "*/*"
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (!sig.isNullOrEmpty()) {
            val hasMatchingApp: Boolean = hasMatchingApp(activity, appInfo)
            if (hasMatchingApp) {
                val dash: String = "—".repeat(20) // 20 em dashes
                share.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n$dash\n$sig")
            }
        }

        // Naming the class sends the intent straight to that activity instead of any app that can
        // handle it.
        if (appInfo != null) {
            share.setClassName(appInfo.appPackage, appInfo.appLauncherName)
        }


        var chooser: Intent
        try {
            // Exclusions apply only when no target app is given; if building the chooser throws,
            // the error is logged and a plain chooser is built.
            if ((appInfo == null) && exclude.isNotEmpty()) {
                chooser = Intent.createChooser(share, "Share")
                chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, exclude.toTypedArray<ComponentName>())
            } else {
                chooser = Intent.createChooser(share, "Share")
            }
        }
        catch (e: Exception) {
            ErrorLogger.logError("eiishar", e)
            chooser = Intent.createChooser(share, "Share")
        }
        // The request code, 1 by default, identifies this share when the result comes back to the
        // activity.
        activity.startActivityForResult(chooser, requestCode)
    }

}
