package premium.upgrade

import android.content.Context
import appconfig.ConfigOptions

/**
 * Holds the update-sheet setup PDFApplication makes at start: the app context and the options
 * (config address and sheet factory).
 */
class ConfigManager private constructor() {
    var context: Context? = null
    var options: ConfigOptions = ConfigOptions()
    @Volatile
    var initialized = false

    /** The options as the sheet code reads them (`config.factory`). */
    val config: ConfigView get() = ConfigView(options)

    class ConfigView(private val options: ConfigOptions) {
        val factory get() = options.dialogFactory
        val baseUrl get() = options.baseUrl
    }

    /** Objects PDFApplication registers for the update sheet's buttons (its close-click tracker). */
    val registry = Registry()

    class Registry {
        @Volatile
        private var value: Any? = null

        fun register(value: Any?) {
            this.value = value
        }

        fun resolve(): Any? = value
    }

    /** Fails loudly when used before PDFApplication has set it up. */
    fun ensureInitialized() {
        check(initialized) { "ConfigManager is used before PDFApplication set it up" }
    }

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance

        @JvmStatic
        fun get(): ConfigManager = instance
    }
}
