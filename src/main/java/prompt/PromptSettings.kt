package prompt

import android.content.Context

/**
 * Whether the after-share prompt may show; the share sets it off while a rate prompt is due.
 * Kept in the "prompt_settings" preferences.
 */
class PromptSettings private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("prompt_settings", Context.MODE_PRIVATE)

    var enabled: Boolean
        get() = prefs.getBoolean("pb_enabled", true)
        set(value) {
            prefs.edit().putBoolean("pb_enabled", value).apply()
        }

    companion object {
        @Volatile
        private var instance: PromptSettings? = null

        fun getInstance(context: Context): PromptSettings {
            return instance ?: synchronized(this) {
                instance ?: PromptSettings(context).also { instance = it }
            }
        }
    }
}
