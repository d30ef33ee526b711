package document

/** The camera's scan mode. */
enum class CaptureMode {
    NORMAL_DOC,
    OCR,
    ID_CARD
}
