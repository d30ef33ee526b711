/*
 * Wraps one private SharedPreferences store named "m_ps" and shares it as a single instance for
 * the whole process. InstanceProvider.getInstance builds that instance on first use and keeps it
 * in the companion's volatile instance field. After that it returns the same object, and every
 * companion accessor (get, instance, forContext, getInstance, readBoolean) goes through it. Writes
 * use edit() followed by apply(), so they are queued rather than written before the call returns.
 * prefs must be assigned before any read or write, and only getInstance assigns it.
 */
package app.language

import android.content.Context
import android.content.SharedPreferences

class AppPreferences {
    /**
     * Lateinit: calling any accessor on an AppPreferences not built by InstanceProvider throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    fun getString(key: String, defaultValue: String): String {
        // With a non-null default, the store returns the default for a missing key; the elvis
        // gives an empty string only if the store hands back null.
        return prefs.getString(key, defaultValue) ?: ""
    }

    /** Same store as [prefs]. */
    val sharedPreferences: SharedPreferences get() = prefs

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    /** Whether the watermark editor has not been opened yet ("a_pb_fewm"). */
    var isFirstEdtWatermark: Boolean
        get() = prefs.getBoolean("a_pb_fewm", true)
        set(value) = putBoolean("a_pb_fewm", value)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putBoolean2(key: String, value: Boolean) = putBoolean(key, value)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun putString2(key: String, value: String) = putString(key, value)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun putLong2(key: String, value: Long) = putLong(key, value)

    fun putInt2(key: String, value: Int, saveTime: Boolean) = putInt(key, value, saveTime)

    /**
     * The value and its timestamp go through two separate edits, each applied on its own; for
     * example putInt("n", 3, true) stores "n" = 3 and then "n_e" = the current epoch milliseconds.
     */
    fun putInt(key: String, value: Int, saveTime: Boolean) {

        val sp = prefs
        sp.edit().putInt(key, value).apply()
        if (saveTime) {
            // Records when the value was written, under "<key>_e".
            sp.edit().putLong(key + "_e", System.currentTimeMillis()).apply()
        }
    }

    class InstanceProvider {
        operator fun get(context: Context): AppPreferences = getInstance(context)

        /**
         * Double-checked locking: the unlocked read of the volatile instance skips the lock once
         * it is set. The second read inside synchronized stops two threads that both saw null from
         * each creating an instance. The lock is this provider, and factory and FACTORY refer to
         * the same object.
         */
        fun getInstance(context: Context): AppPreferences {
            return instance ?: synchronized(this) {
                var current = instance

                if (current == null) {
                    // The application context is used so the shared instance does not hold on to
                    // the Activity or other short-lived context passed in.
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

        /** Reads a stored flag through the shared instance for [context]. */
        @JvmStatic
        fun readBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
            factory.getInstance(context).prefs.getBoolean(key, defaultValue)

        @JvmStatic
        fun putBoolean2(appPreferences: AppPreferences, key: String, value: Boolean) =
            putBoolean(appPreferences, key, value)

        @JvmStatic
        fun putLong2(appPreferences: AppPreferences, key: String, value: Long) =
            putLong(appPreferences, key, value)

        @JvmStatic
        fun putString2(appPreferences: AppPreferences, key: String, value: String) =
            putString(appPreferences, key, value)

        @JvmField
        val factory = InstanceProvider()

        @JvmField
        val FACTORY = factory

        @JvmStatic
        fun get(context: Context): AppPreferences = factory.getInstance(context)

        @JvmStatic
        fun instance(context: Context): AppPreferences = factory.getInstance(context)

        @JvmStatic
        fun forContext(context: Context): AppPreferences = factory.getInstance(context)

        @JvmStatic
        fun getInstance(context: Context): AppPreferences = factory.getInstance(context)

        @Volatile
        @JvmField
        var instance: AppPreferences? = null
    }
}
