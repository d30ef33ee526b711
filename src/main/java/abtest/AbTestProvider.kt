package abtest

import android.content.Context
import app.language.AppPreferences

/** Hands out the A/B-test debug config shown by DebugABActivity. */
class AbTestProvider {

    fun getConfig(context: Context): AbTestConfig = AbTestConfig(context.applicationContext)

    companion object {
        val provider = AbTestProvider()
    }
}

/**
 * The A/B-test debug config: the keys of the A/B flags the app stores, and the master switch, kept
 * in the app's prefs under "dpb_isabt" like the other debug switches.
 */
class AbTestConfig(val context: Context) {

    /** The crop screen's one-time A/B flag is the only A/B value the app stores. */
    val list: List<String> = listOf("a_pb_uv_abt_c")

    fun isOpen(): Boolean = AppPreferences.getInstance(context).prefs.getBoolean(KEY_OPEN, false)

    fun setOpen(open: Boolean) = AppPreferences.getInstance(context).putBoolean(KEY_OPEN, open)

    companion object {
        const val KEY_OPEN = "dpb_isabt"
    }
}
