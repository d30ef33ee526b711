package upgrade

import android.content.Context

/** Cached values of the update sheet, read through the app preferences. */
class UserPrefs private constructor(val context: Context) {
    /** The last "users updated" figure shown on the sheet (stored as "pi_udsmu"). */
    var cachedLimit: Int? = null

    class Factory {
        operator fun get(context: Context): UserPrefs = getInstance(context)
    }

    companion object {
        @Volatile
        private var instance: UserPrefs? = null

        @JvmField
        val factory = Factory()

        @JvmStatic
        fun getInstance(context: Context): UserPrefs =
            instance ?: synchronized(this) {
                instance ?: UserPrefs(context.applicationContext).also { instance = it }
            }
    }
}
