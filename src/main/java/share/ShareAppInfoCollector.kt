/*
 * Builds the list of apps offered for sharing plain text. It queries the package manager for
 * ACTION_SEND activities of type text/plain and drops excluded components. The rest go into three
 * groups: preferred packages, other apps, and packages whose name starts with "com.android". The
 * preferred group is sorted with a comparator built from the preferred list, and the other two
 * keep query order. The groups are concatenated in that order, each activity converted to a
 * ShareAppInfo with label, icon, package and activity name.
 */
package share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.config.PreferredAppRanker
import app.share2.ShareAppInfo

class ShareAppInfoCollector(
    private val context: Context,
    private val preferredApps: ArrayList<ShareAppInfo>,
    private val excludedComponents: ArrayList<ComponentName>
) {

    fun collect(): ArrayList<ShareAppInfo> {
        val appContext = context.applicationContext
        val packageManager = appContext.packageManager

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }

        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which is what an
        // implicit intent like this can start.
        var resolveInfos = packageManager.queryIntentActivities(
            shareIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        // Remove excluded components.
        val iterator = resolveInfos.iterator()
        while (iterator.hasNext()) {
            val resolveInfo = iterator.next()
            // Exclusion compares package and activity class together, so excluding one activity
            // leaves other activities of the same package in the list.
            val componentName = ComponentName(
                resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name
            )
            if (excludedComponents.contains(componentName)) {
                iterator.remove()
            }
        }

        val myApps = ArrayList<ShareAppInfo>()
        val otherApps = ArrayList<ResolveInfo>()
        val systemApps = ArrayList<ResolveInfo>()

        for (resolveInfo in resolveInfos) {
            var handled = false

            // Matching is by package only; break stops one activity from being added twice, but
            // two activities of one preferred package give two entries.
            for (myPreferredApp in preferredApps) {
                if (resolveInfo.activityInfo.packageName == myPreferredApp.appPackage) {
                    val appInfo = ShareAppInfo()
                    appInfo.appLabel = resolveInfo.loadLabel(packageManager).toString()
                    appInfo.appIcon = resolveInfo.loadIcon(packageManager)
                    appInfo.appPackage = resolveInfo.activityInfo.packageName
                    appInfo.appLauncherName = resolveInfo.activityInfo.name

                    myApps.add(appInfo)
                    handled = true
                    break
                }
            }

            // Preferred matching runs first, so a preferred app whose package starts with
            // "com.android" still goes to myApps, not systemApps.
            if (!handled) {
                if (resolveInfo.activityInfo.packageName
                        .startsWith("com.android")
                ) {
                    systemApps.add(resolveInfo)
                    handled = true
                }
            }

            if (!handled) {
                otherApps.add(resolveInfo)
            }
        }

        val shareComparator = PreferredAppComparator(
            PreferredAppRanker(preferredApps)
        )

        myApps.sortWith(shareComparator)

        // With maxCount at Int.MAX_VALUE, the size guards below never stop a loop, so every
        // remaining activity is returned.
        var maxCount = Int.MAX_VALUE

        val list = ArrayList<ShareAppInfo>()

        for (app in myApps) {
            if (list.size >= maxCount) {
                break
            }
            list.add(app)
        }

        if (list.size < maxCount) {
            // Non-preferred apps are not sorted and keep the order queryIntentActivities gave.
            for (app in otherApps) {
                if (list.size >= maxCount) {
                    break
                }

                val appInfo = ShareAppInfo()
                appInfo.appLabel = app.loadLabel(packageManager).toString()
                appInfo.appIcon = app.loadIcon(packageManager)
                appInfo.appPackage = app.activityInfo.packageName
                appInfo.appLauncherName = app.activityInfo.name

                list.add(appInfo)
            }
        }

        if (list.size < maxCount) {
            for (app in systemApps) {
                if (list.size >= maxCount) {
                    break
                }

                val appInfo = ShareAppInfo()
                appInfo.appLabel = app.loadLabel(packageManager).toString()
                appInfo.appIcon = app.loadIcon(packageManager)
                appInfo.appPackage = app.activityInfo.packageName
                appInfo.appLauncherName = app.activityInfo.name

                list.add(appInfo)
            }
        }

        // Empty when no activity matches or all matches were excluded.
        return list
    }
}
