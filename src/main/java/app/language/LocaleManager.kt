/*
 * Decides which ThemeType language the app uses and applies it to a Context. getLanguage resolves
 * the language once and caches it in currentLanguage. A name saved under "ps_lc" wins; otherwise
 * the device's first locale is mapped to a supported language. wrapContext sets the Locale that
 * LocaleMapper gives for that language on the context's resources and returns a context built from
 * the updated configuration.
 */
package app.language

import android.content.Context
import android.content.SharedPreferences
import app.theme.LocaleMapper
import app.theme.ThemeType
import java.util.Locale

object LocaleManager {
    @JvmField
    var currentLanguage: ThemeType? = null

    @JvmStatic
    fun getLanguage(context: Context): ThemeType {
        if (currentLanguage == null) {
            currentLanguage = run {
                val prefs: SharedPreferences = AppPreferences.factory.getInstance(context).prefs

                val string: String? = prefs.getString("ps_lc", "")

                val s: String = string ?: ""
                if (s.length > 0) {
                    // ThemeType.valueOf throws IllegalArgumentException if the saved name matches
                    // no constant, and currentLanguage then stays null.
                    ThemeType.valueOf(s)
                } else {
                    val locale: Locale = context.resources.configuration.locales[0]
                    val lowerCase: String = locale.language.lowercase()
                    val lowerCase2: String = locale.country.lowercase()
                    // Language codes are compared first, and country codes only where a regional
                    // variant exists; "in"/"id" and "iw"/"he" are the older and newer ISO 639
                    // codes for the same languages. Order matters: es-MX is tested before plain
                    // es, so es-MX gives ES_MX and es-AR gives ES. Some branches require a
                    // country, so it-CH, pt-PT and zh-HK match none and fall through to EN.
                    if (lowerCase == "en") {
                        ThemeType.EN
                    } else if (lowerCase == "ar") {
                        ThemeType.AR
                    } else if (lowerCase == "es" && lowerCase2 == "mx") {
                        ThemeType.ES_MX
                    } else if (lowerCase == "es") {
                        ThemeType.ES
                    } else if (lowerCase == "fr") {
                        ThemeType.FR
                    } else if (lowerCase == "hi") {
                        ThemeType.HI
                    } else if (lowerCase == "in" || lowerCase == "id") {
                        ThemeType.IN
                    } else if (lowerCase == "it" && lowerCase2 == "it") {
                        ThemeType.IT
                    } else if (lowerCase == "ms") {
                        ThemeType.MS
                    } else if (lowerCase == "pt" && lowerCase2 == "br") {
                        ThemeType.PT_BR
                    } else if (lowerCase == "ru") {
                        ThemeType.RU
                    } else if (lowerCase == "tr") {
                        ThemeType.TR
                    } else if (lowerCase == "zh" && lowerCase2 == "cn") {
                        ThemeType.ZH_CN
                    } else if (lowerCase == "zh" && lowerCase2 == "tw") {
                        ThemeType.ZH_TW
                    } else if (lowerCase == "ko") {
                        ThemeType.KO
                    } else if (lowerCase == "ro") {
                        ThemeType.RO
                    } else if (lowerCase == "iw" || lowerCase == "he") {
                        ThemeType.IW
                    } else if (lowerCase == "vi") {
                        ThemeType.VI
                    } else if (lowerCase == "de") {
                        ThemeType.DE
                    } else if (lowerCase == "pl") {
                        ThemeType.PL
                    } else if (lowerCase == "ja") {
                        ThemeType.JA
                    } else if (lowerCase == "el") {
                        ThemeType.EL
                    } else if (lowerCase == "uk") {
                        ThemeType.UK
                    } else if (lowerCase == "bn" && lowerCase2 == "in") {
                        ThemeType.BN_IN
                    } else if (lowerCase == "ta" && lowerCase2 == "in") {
                        ThemeType.TA_IN
                    } else if (lowerCase == "cs") {
                        ThemeType.CS
                    } else if (lowerCase == "fa") {
                        ThemeType.FA
                    } else if (lowerCase == "th") {
                        ThemeType.TH
                    } else {
                        ThemeType.EN
                    }
                }
            }
        }
        // Not null here, because the block above either assigns a value or throws.
        return currentLanguage!!
    }

    @JvmStatic
    fun wrapContext(context: Context): Context {
        // Any failure, including an unknown saved language name, is printed, and the original
        // context is returned unchanged.
        return try {
            val language = getLanguage(context)
            val configuration = context.resources.configuration
            configuration.setLocale(LocaleMapper.toLocale(language))
            // Also changes the resources of the passed context itself, not only the configuration
            // context that is returned.
            context.resources.updateConfiguration(configuration, null)
            context.createConfigurationContext(configuration)
        } catch (e: Exception) {
            e.printStackTrace()
            context
        }
    }
}
