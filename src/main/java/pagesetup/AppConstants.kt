package pagesetup

/**
 * Paper size of a document's PDF pages; width and height in millimetres (portrait).
 * Stored by name (AiDocument js_ppst, AppSettings, the "es_ppst" extra).
 */
enum class AppConstants(val width: Int, val height: Int) {
    A3(297, 420),
    A4(210, 297),
    A5(148, 210),
    B4(250, 353),
    B5(176, 250),
    LETTER(216, 279),
    LEGAL(216, 356)
}
