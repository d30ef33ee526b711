package remoteconfig

import android.content.Context
import android.content.SharedPreferences

/**
 * The remote configuration of the app. No remote values are fetched on this build, so every
 * lookup answers the default its caller gives. The preferences hold the local settings of the
 * config client (server url, request version, app version code).
 */
object ServerOrderConfig {

    private const val PREFS_NAME = "server_order_config"

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getRemoteConfigString(key: String, defaultValue: String): String = defaultValue

    @JvmStatic
    fun getRemoteString(key: String, defaultValue: String): String = getRemoteConfigString(key, defaultValue)

    @JvmStatic
    fun getString(key: String, defaultValue: String): String = getRemoteConfigString(key, defaultValue)

    @JvmStatic
    fun getCommonRemoteConfigString(context: Context?, group: String?, key: String, defaultValue: String): String =
        getRemoteConfigString(key, defaultValue)

    @JvmStatic
    fun getInt(context: Context?, group: String?, key: String, defaultValue: Int): Int =
        getRemoteConfigString(key, defaultValue.toString()).toIntOrNull() ?: defaultValue

    /** Ad text that is empty is not shown. */
    @JvmStatic
    fun isBlank(text: String?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun isBlocked(text: String?): Boolean = isBlank(text)

    @JvmStatic
    fun isFiltered(text: String?): Boolean = isBlocked(text)
}
