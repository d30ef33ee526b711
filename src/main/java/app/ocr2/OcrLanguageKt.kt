/*
 * Maps OcrLanguage constants to lowercase codes and parses codes back, returning null for unknown
 * ones.
 */
package app.ocr2

fun OcrLanguage.toLanCode(): String {
    return name.lowercase()
}

fun String.toOCRLanType(): OcrLanguage? {
    return try {
        OcrLanguage.valueOf(uppercase())
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
