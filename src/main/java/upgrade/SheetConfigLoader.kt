package upgrade

import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import premium.upgrade.ConfigManager
import upgrade.model.SheetConfig

/**
 * Fetches the update sheet published for [version] from the config address PDFApplication set
 * ("<baseUrl><version>.json"). Null when the address is unset, unreachable or the text is not a
 * sheet.
 */
fun loadSheetConfig(version: String): SheetConfig? {
    val base = ConfigManager.getInstance().options.baseUrl
    if (base.isEmpty()) return null
    return try {
        val connection = URL("$base$version.json").openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        try {
            if (connection.responseCode != 200) return null
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            Gson().fromJson(text, SheetConfig::class.java)
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/** The sheet the splash preloaded for the running version; null until it has arrived. */
@Volatile
var preloadedSheet: SheetConfig? = null

/** Fetches the sheet of [version] ahead of time and keeps it for the home screen's update step. */
fun preloadSheetConfig(version: String) {
    preloadedSheet = loadSheetConfig(version)
}
