/*
 * Lists every activity that can handle a mailto: ACTION_SENDTO intent, in query order and without
 * filtering, as ShareAppInfo items carrying label, icon, package and activity name.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.share2.ShareAppInfo

/**
 * Throws NullPointerException when context is null; returns an empty list when no mail app is
 * installed.
 */
suspend fun emailAppList(context: Context?): ArrayList<ShareAppInfo> {
    val intent =
        Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            // Only action, data and category take part in resolution; the extras and flags do not
            // change which activities are returned.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
            putExtra(Intent.EXTRA_SUBJECT, "")
            addCategory(Intent.CATEGORY_DEFAULT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    val ctx = context!!.applicationContext
    val packageManager = ctx.packageManager
    val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    val appinfolist = ArrayList<ShareAppInfo>()
    for (info in list) {
        val item =
            ShareAppInfo().apply {
                appLabel = info.loadLabel(packageManager).toString()
                appIcon = info.loadIcon(packageManager)
                appPackage = info.activityInfo.packageName
                appLauncherName = info.activityInfo.name
            }
        appinfolist.add(item)
    }
    return appinfolist
}
