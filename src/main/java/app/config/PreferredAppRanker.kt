package app.config

import app.share2.ShareAppInfo

/**
 * Rank of a share app in the preferred list: the index of the first entry with its package whose
 * launcher name is empty or the same; apps not in the list rank last (Int.MAX_VALUE).
 */
class PreferredAppRanker(private val preferredApps: List<ShareAppInfo>) {
    fun rankOf(app: ShareAppInfo): Int {
        for (i in preferredApps.indices) {
            val preferred = preferredApps[i]
            if (preferred.appPackage == app.appPackage &&
                (preferred.appLauncherName.isEmpty() || preferred.appLauncherName == app.appLauncherName)
            ) {
                return i
            }
        }
        return Int.MAX_VALUE
    }
}
