package locale

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object CountryCodeProvider {

    /** The SIM's country, else the locale's, upper case ("US"); empty when neither is known. */
    @JvmStatic
    fun getCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val sim = tm?.simCountryIso
        if (!sim.isNullOrEmpty()) return sim.uppercase(Locale.ROOT)
        return context.resources.configuration.locales[0].country.uppercase(Locale.ROOT)
    }
}
