package data

import android.content.Context

/** In-memory copies of one-time usage flags (the stored value lives in the preferences). */
class UsageFlags private constructor(val context: Context) {
    /** Whether the add-signature screen is opened for the first time; null until read. */
    var isFirstShow: Boolean? = null

    companion object {
        @Volatile
        private var instance: UsageFlags? = null

        @JvmStatic
        fun getInstance(context: Context): UsageFlags =
            instance ?: synchronized(this) {
                instance ?: UsageFlags(context.applicationContext).also { instance = it }
            }
    }
}
