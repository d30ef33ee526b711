/*
 * Builds a capped list of apps that can receive a shared PDF. It queries activities handling
 * ACTION_SEND with type application/pdf, drops those whose component is in installedApps, and
 * splits the rest into three groups: target-package matches, com.android packages and everything
 * else. Matches are sorted by target position. The result is then filled from the matches, then
 * the others, then the com.android apps, until termination items are taken. Nothing here suspends,
 * so the blocking PackageManager calls run on the caller's dispatcher.
 */
package app.share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.share2.ShareAppInfo

/**
 * Throws NullPointerException when context is null. A termination of zero or less yields an empty
 * list, because every fill loop checks the size before adding.
 */
suspend fun appInfoList(context: Context?, installedApps: ArrayList<ComponentName>, targets: ArrayList<ShareAppInfo>, termination: Int): ArrayList<ShareAppInfo> {
    val context = context!!.applicationContext
    val packageManager = context.packageManager

    val shareIntent =
        Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
        }
    // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the ones an implicit
    // share intent could start.
    val availabletargets = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
    // Drop the activities whose component is in the given list
    val installedAppsItr = availabletargets.iterator()
    while (installedAppsItr.hasNext()) {
        val info = installedAppsItr.next()
        val activityInfo = info.activityInfo
        val cn = ComponentName(activityInfo.packageName, activityInfo.name)
        if (installedApps.contains(cn)) {
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the returned list.
            installedAppsItr.remove()
        }
    }
    val possibleAppItems = ArrayList<ShareAppInfo>()
    val otherapps = ArrayList<ResolveInfo>()
    val apps = ArrayList<ResolveInfo>()
    for (info in availabletargets) {
        var match = false
        for (target in targets) {
            // Grouping matches on package alone, so every activity of a target package lands here,
            // including ones a named target entry would not pick; the sort below decides their
            // order.
            if (info.activityInfo.packageName == target.appPackage) {
                val item =
                    ShareAppInfo().apply {
                        appLabel = info.loadLabel(packageManager).toString()
                        appIcon = info.loadIcon(packageManager)
                        appPackage = info.activityInfo.packageName
                        appLauncherName = info.activityInfo.name
                    }
                possibleAppItems.add(item)

                match = true
                break
            }
        }
        if (!match) {
            val pn = info.activityInfo.packageName

            // Non-target activities from packages starting with com.android go last, after all
            // third-party apps.
            if (pn.startsWith("com.android")) {
                match = true
                apps.add(info)
            }
        }
        if (!match) otherapps.add(info)
    }

    // Order the matched apps by the position of their first matching entry in the target list
    possibleAppItems.sortWith(
        Comparator<ShareAppInfo> { a, b ->
            var aindex = Int.MAX_VALUE
            var bindex = Int.MAX_VALUE
            // Each side takes the lowest index whose package matches and whose appLauncherName is
            // empty or equal; with none it stays Int.MAX_VALUE. For targets [P with name X, Q, P
            // with empty name], activity P/X gets 0, Q gets 1, P/Y gets 2, so the order is P/X, Q,
            // P/Y.
            for (i in 0 until targets.size) {
                if (targets[i].appPackage == a.appPackage && (targets[i].appLauncherName.isEmpty() || targets[i].appLauncherName == a.appLauncherName)) {
                    if (i < aindex) {
                        aindex = i
                    }
                }
                if (targets[i].appPackage == b.appPackage && (targets[i].appLauncherName.isEmpty() || targets[i].appLauncherName == b.appLauncherName)) {
                    if (i < bindex) {
                        bindex = i
                    }
                }
            }
            // Indices are never negative, so the subtraction cannot overflow; equal indices return
            // 0 and the stable sort keeps the query order.
            aindex - bindex
        }
    )

    // Fill up to the limit: matched apps first, then other apps, then system apps
    val appItems = ArrayList<ShareAppInfo>()
    for (item in possibleAppItems) {
        if (appItems.size >= termination) break
        appItems.add(item)
    }
    if (appItems.size < termination) {
        for (info in otherapps) {
            if (appItems.size >= termination) break
            val item =
                ShareAppInfo().apply {
                    appLabel = info.loadLabel(packageManager).toString()
                    appIcon = info.loadIcon(packageManager)
                    appPackage = info.activityInfo.packageName
                    appLauncherName = info.activityInfo.name
                }
            appItems.add(item)
        }
    }
    if (appItems.size < termination) {
        for (info in apps) {
            if (appItems.size >= termination) break
            val item =
                ShareAppInfo().apply {
                    appLabel = info.loadLabel(packageManager).toString()
                    appIcon = info.loadIcon(packageManager)
                    appPackage = info.activityInfo.packageName
                    appLauncherName = info.activityInfo.name
                }
            appItems.add(item)
        }
    }
    return appItems
}
