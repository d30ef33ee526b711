/*
 * Lists the supported OCR languages, each with a display name; the constant names also serve as
 * language codes.
 */
package app.ocr2

/**
 * Renaming a constant changes its code, because toLanCode lowercases the name and toOCRLanType
 * uppercases input to find it.
 */
enum class OcrLanguage(val displayName: String) {
    EN("English"),

    // 西班牙语
    ES("Español"),
    TR("Türkçe"),
    FR("Français"),
    IT("Italiano"),
    PT("Português"),

    /**
     * The constant is IN, so Indonesian's code is "in".
     */
    IN("Bahasa Indonesia"),
    MS("Bahasa Melayu"),
    AF("Afrikaans"),
    SQ("shqip"),
    CA("Català"),

    HR("Hrvatski"),
    CS("Čeština"),
    DA("Dansk"),
    NL("Nederlands"),

    ET("Eesti keel"),
    TL("Filipino"),
    FI("Suomi"),
    DE("Deutsch"),

    HU("Magyar"),
    IS("Íslenska"),
    LV("Latviešu"),
    LT("Lietuvių"),

    NO("Norsk"),
    PL("Polski"),
    RO("Română"),
    SR("Српски"),

    SK("Slovenčina"),
    SL("Slovenščina"),
    SV("Svenska"),

    VI("Tiếng Việt"),


    AZ("Azərbaycan"),
    EU("Euskara"),
    BS("Bosanski"),
    CEB("Cebuano"),
    EO("Esperanto"),
    GL("Galego"),
    HT("Kreyòl Ayisyen"),
    GA("Gaeilge"),
    JV("Jawa"),
    LA("Latine"),
    MT("Malti"),
    SW("Swahili"),
    UZ("oʻzbekcha"),
    CY("Cymraeg"),
    ZU("IsiZulu"),

}
