/*
 * Reads the MIUI UI version name system property and returns it lowercased, or an empty string
 * when it cannot be read.
 */
package device.info

import android.annotation.SuppressLint
import java.util.Locale
import java.util.Properties

object MiuiVersion {

    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getVersionName(): String {
        return try {
            // Uses reflection on the hidden SystemProperties get(String). If the lookup fails, the
            // outer catch returns an empty string.
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("get", String::class.java)
            var name: String? = Properties().getProperty("ro.miui.ui.version.name")
            if (name == null) {
                try {
                    // A failed invoke is ignored, leaving the name null, so the result is empty.
                    name = method.invoke(null, "ro.miui.ui.version.name") as String
                } catch (ignored: Exception) {
                }
            }
            name = name?.lowercase(Locale.getDefault())
            name ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
