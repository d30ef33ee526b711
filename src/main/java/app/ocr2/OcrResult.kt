/*
 * Pairs recognised text with its languages; the generated equality and the overridden hashCode
 * both use both fields.
 */
package app.ocr2

data class OcrResult(val text: String, val lanList: ArrayList<OcrLanguage>) {
    override fun hashCode(): Int = lanList.hashCode() * 31 + text.hashCode()

    override fun toString(): String = "OCRResult(lanList=$lanList, text=$text)"
}
