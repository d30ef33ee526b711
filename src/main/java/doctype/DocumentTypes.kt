package doctype

import document.ActionType
import document.AiDocumentType
import document.CaptureMode
import document.DocTypeMapper

/** Names the filter screen reports for document types. */
object DocumentTypes {
    fun fromValue(value: Int): AiDocumentType = DocTypeMapper.fromCode(value)

    fun isAddMode(mode: ActionType): Boolean = mode == ActionType.ADD_NEW

    /** "single", "double" or "passport" for ID cards, null for other documents. */
    fun idCardEventName(type: AiDocumentType): String? = when (type) {
        AiDocumentType.TYPE_CREATE_NEW_ID_CARD, AiDocumentType.TYPE_ADD_NEW_ID_CARD -> "single"
        AiDocumentType.TYPE_CREATE_NEW_ID_OTHER, AiDocumentType.TYPE_ADD_NEW_ID_OTHER -> "double"
        AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT, AiDocumentType.TYPE_ADD_NEW_ID_PASSPORT -> "passport"
        else -> null
    }

    /** The new-user event name of a new document: "docs", "ocr", or the ID card name. */
    fun newUserEventName(type: AiDocumentType): String? {
        if (type.actionType != ActionType.CREATE_NEW) return null
        return when (type.captureMode) {
            CaptureMode.NORMAL_DOC -> "docs"
            CaptureMode.OCR -> "ocr"
            CaptureMode.ID_CARD -> idCardEventName(type)
        }
    }
}
