package app.language

import android.content.Context
import android.content.SharedPreferences

/**
 * prefs is lateinit and is set only through InstanceProvider. Reading it on an instance built
 * otherwise throws UninitializedPropertyAccessException.
 */
class AppPreferences {
    lateinit var prefs: SharedPreferences

    fun getString(key: String, defaultValue: String): String {
        // A stored null becomes "", not defaultValue.
        return prefs.getString(key, defaultValue) ?: ""
    }

    fun putInt(key: String, value: Int, saveTime: Boolean) {

        val sp = prefs
        sp.edit().putInt(key, value).apply()
        if (saveTime) {
            // Records when the value was written, under "<key>_e".
            sp.edit().putLong(key + "_e", System.currentTimeMillis()).apply()
        }
    }

    class InstanceProvider {
        fun getInstance(context: Context): AppPreferences {
            // The volatile read skips locking once an instance exists. The lock keeps two threads
            // from creating separate instances.
            return instance ?: synchronized(this) {
                var current = instance

                if (current == null) {
                    // The application context is used so the singleton never holds on to an
                    // Activity.
                    val context2 = context.applicationContext
                    val ps = AppPreferences()
                    val name = "m_ps"
                    val sharedPreferences = context2.getSharedPreferences(name, Context.MODE_PRIVATE)
                    ps.prefs = sharedPreferences
                    current = ps
                    instance = current
                }
                current
            }
        }
    }

    companion object {
        @JvmStatic
        fun putBoolean(appPreferences: AppPreferences, key: String, value: Boolean) {
            appPreferences.prefs.edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun putLong(appPreferences: AppPreferences, key: String, value: Long) {
            appPreferences.prefs.edit().putLong(key, value).apply()
        }

        @JvmStatic
        fun putString(appPreferences: AppPreferences, key: String, value: String) {
            appPreferences.prefs.edit().putString(key, value).apply()
        }

        @JvmField
        val factory = InstanceProvider()

        @Volatile
        @JvmField
        var instance: AppPreferences? = null
    }
}
