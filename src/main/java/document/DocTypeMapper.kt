/*
 * Translates AiDocumentType values into FileKind values, string keys and canonical types, and
 * looks types up by their code. Ordinals 1–4 and 6–9 are treated as matching pairs.
 */
package document

object DocTypeMapper {
    // Các nhánh so theo vị trí (ordinal) của hằng trong AiDocumentType
    @JvmStatic
    fun toDocKind(type: AiDocumentType): FileKind = with(type) { when (ordinal) {
        1, 6 -> FileKind.OCR
        2, 7 -> FileKind.ID_CARD_SINGLE_SIDE
        3, 8 -> FileKind.ID_CARD_DOUBLE_SIDE
        4, 9 -> FileKind.ID_CARD_PASSPORT
        else -> FileKind.DOC
    } }
    @JvmStatic
    fun fromCode(code: Int): AiDocumentType = AiDocumentType.values().lastOrNull { it.code == code } ?: AiDocumentType.TYPE_CREATE_NEW
    @JvmStatic
    fun normalize(type: AiDocumentType): AiDocumentType = with(type) { when (ordinal) {
        5 -> AiDocumentType.TYPE_CREATE_NEW
        6 -> AiDocumentType.ID_CARD_SINGLE_SIDE_2
        7 -> AiDocumentType.ID_CARD_DOUBLE_SIDE_2
        8 -> AiDocumentType.ID_CARD_PASSPORT_2
        else -> this
    } }
    @JvmStatic
    fun toSwitchKey(type: AiDocumentType): String? = with(type) { when (ordinal) {
        2, 7 -> "id_single"
        3, 8 -> "id_both"
        4, 9 -> "passport"
        else -> when (this.captureMode) {
            CaptureMode.NORMAL_DOC -> "docs"
            CaptureMode.OCR -> "ocr"
            else -> null
        }
    } }
    @JvmStatic
    fun toShortKey(type: AiDocumentType): String? = with(type) { when (ordinal) {
        2 -> "single_side"
        3 -> "idcard"
        4 -> "passport"
        else -> null
    } }
    @JvmStatic
    fun isRetake(type: ActionType): Boolean = with(type) { this == ActionType.RETAKE_FROM_PROCESSING || this == ActionType.RETAKE_FROM_RESULT }
    @JvmStatic
    fun isTwoSided(type: AiDocumentType): Boolean = with(type) { ordinal == 3 || ordinal == 4 || ordinal == 8 || ordinal == 9 }
}
