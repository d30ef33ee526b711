/*
 * Describes an app that can receive a share: its label, icon, package and launcher name. It is
 * built either from a JSON object or from a package name with an optional launcher name. Fields
 * the chosen builder does not set keep their defaults, which are empty strings and a null icon.
 */
package app.share2

import android.graphics.drawable.Drawable
import org.json.JSONObject

data class ShareAppInfo( var appLabel: String = "", var appIcon: Drawable? = null, var appPackage: String = "",
     var appLauncherName: String = ""
) {
    /**
     * Prints "ShareAppInfoModel(" as the prefix and shows the icon through its own toString.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ShareAppInfoModel(")
        sb.append("appLabel=" + appLabel + ", ")
        sb.append("appIcon=" + appIcon + ", ")
        sb.append("appPackage=" + appPackage + ", ")
        sb.append("appLauncherName=" + appLauncherName)
        sb.append(")")
        return sb.toString()
    }

    companion object {
        /**
         * Reads "label", "package" and "name" in that order. A missing key throws, and the
         * exception is caught, so earlier fields keep their values and later ones stay "". The
         * icon is never set here.
         */
        fun fromJson(jsonObject: JSONObject): ShareAppInfo {
            val shareAppInfo = ShareAppInfo()
            try {
                shareAppInfo.appLabel = jsonObject.getString("label")
                shareAppInfo.appPackage = jsonObject.getString("package")
                shareAppInfo.appLauncherName = jsonObject.getString("name")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return shareAppInfo
        }
        /**
         * A null optionalName leaves appLauncherName as "".
         */
        fun forPackage(targetPackageName: String, optionalName: String?): ShareAppInfo {
            val shareAppInfo: ShareAppInfo = ShareAppInfo()
            shareAppInfo.appPackage = targetPackageName
            if (optionalName != null) {
                shareAppInfo.appLauncherName = optionalName
            }
            return shareAppInfo
        }
    }
}
