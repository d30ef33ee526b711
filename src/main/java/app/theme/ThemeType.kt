package app.theme

/**
 * The app's display languages. The stored preference "ps_lc" holds the constant's name, and
 * several screens pick texts and codes by ordinal, so the order is fixed.
 */
enum class ThemeType {
    EN, FR, ES, ES_MX, AR, RU, PT_BR, HI, DE, IT, TR, IN, JA, KO, PL, ZH_TW, ZH_CN, MS, RO, IW, VI,
    EL, UK, BN_IN, TA_IN, CS, FA, TH;

    /** The language's own name, as the language list shows it. */
    val label: String
        get() = LocaleMapper.toLocale(this).let { it.getDisplayName(it) }
}
