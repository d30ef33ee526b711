package app.theme

import java.util.Locale

object LocaleMapper {

    /** A constant with a region ("PT_BR") gives language and country; the others a language only. */
    @JvmStatic
    fun toLocale(type: ThemeType): Locale {
        val parts = type.name.lowercase(Locale.ROOT).split("_")
        return if (parts.size > 1) Locale(parts[0], parts[1].uppercase(Locale.ROOT)) else Locale(parts[0])
    }
}
