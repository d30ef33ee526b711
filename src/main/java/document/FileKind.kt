package document

/** Kind of a page (AiFile.aiFileType), stored by name. */
enum class FileKind {
    DOC,
    OCR,
    ID_CARD_SINGLE_SIDE,
    ID_CARD_DOUBLE_SIDE,
    ID_CARD_PASSPORT
}
