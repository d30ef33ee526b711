package document

/**
 * What a capture makes and how: the action (new document, add pages, retake), the camera mode and
 * how many sides an ID card has. `code` travels in intents ("ei_ft") and is read back by
 * DocTypeMapper.fromCode. The first ten keep their order: callers branch on ordinals 0..9.
 */
// The ID card types carry the codes the camera's ID views use (IDCardTypeView, the covers): 9, 10, 11.
enum class AiDocumentType(
    val code: Int,
    val actionType: ActionType,
    val captureMode: CaptureMode,
    val sides: Int = 1,
) {
    // A new or added document is no card: it has no sides, so the album collects many photos for it.
    TYPE_CREATE_NEW(1, ActionType.CREATE_NEW, CaptureMode.NORMAL_DOC, 0),
    TYPE_CREATE_NEW_OCR(2, ActionType.CREATE_NEW, CaptureMode.OCR),
    TYPE_CREATE_NEW_ID_CARD(9, ActionType.CREATE_NEW, CaptureMode.ID_CARD),
    TYPE_CREATE_NEW_ID_OTHER(10, ActionType.CREATE_NEW, CaptureMode.ID_CARD, 2),
    TYPE_CREATE_NEW_ID_PASSPORT(11, ActionType.CREATE_NEW, CaptureMode.ID_CARD, 2),
    TYPE_ADD_NEW(6, ActionType.ADD_NEW, CaptureMode.NORMAL_DOC, 0),
    TYPE_ADD_NEW_OCR(7, ActionType.ADD_NEW, CaptureMode.OCR),
    TYPE_ADD_NEW_ID_CARD(8, ActionType.ADD_NEW, CaptureMode.ID_CARD),
    TYPE_ADD_NEW_ID_OTHER(3, ActionType.ADD_NEW, CaptureMode.ID_CARD, 2),
    TYPE_ADD_NEW_ID_PASSPORT(4, ActionType.ADD_NEW, CaptureMode.ID_CARD, 2),

    TYPE_RETAKE_FROM_FILE_LIST(5, ActionType.RETAKE_FROM_RESULT, CaptureMode.NORMAL_DOC),
    TYPE_RETAKE_FROM_RESULT_OCR(12, ActionType.RETAKE_FROM_RESULT, CaptureMode.OCR),
    // The camera and the album tell these two apart by ordinal (12, 13): a page of the cache
    // document ("es_afrp") retaken into the retake file (action ordinal 2).
    TYPE_RETAKE_CACHE_FROM_CROP(16, ActionType.RETAKE_FROM_RESULT, CaptureMode.NORMAL_DOC),
    TYPE_RETAKE_CACHE_FROM_FILTER(15, ActionType.RETAKE_FROM_RESULT, CaptureMode.NORMAL_DOC),
    TYPE_RETAKE_FROM_FOLDER(13, ActionType.RETAKE_FROM_RESULT, CaptureMode.NORMAL_DOC),
    TYPE_RETAKE_FROM_CAMERA_TO_EDIT_FILE(14, ActionType.RETAKE_FROM_RESULT, CaptureMode.NORMAL_DOC),
    TYPE_RETAKE_FROM_REMOVEAL_PAGE(17, ActionType.RETAKE_FROM_PROCESSING, CaptureMode.NORMAL_DOC),
    TYPE_RETAKE_FROM_INSTANT(18, ActionType.RETAKE_FROM_PROCESSING, CaptureMode.NORMAL_DOC),

    TYPE_ID_CARD_BACK(19, ActionType.CREATE_NEW, CaptureMode.ID_CARD, 2),
    TYPE_ID_CARD_BACK_RETAKE(20, ActionType.RETAKE_FROM_PROCESSING, CaptureMode.ID_CARD, 2),
    TYPE_DOC_BATCH(21, ActionType.CREATE_NEW, CaptureMode.ID_CARD),
    TYPE_DOC_BATCH_ID_CARD(22, ActionType.CREATE_NEW, CaptureMode.ID_CARD, 2);

    /**
     * Pages one capture of this type takes: a retake one, an ID card its sides, OCR one page; a document is a
     * batch the user ends with Next, so it has no count.
     */
    val pageCount: Int get() = if (DocTypeMapper.isRetake(actionType)) 1 else if (captureMode == CaptureMode.NORMAL_DOC) Int.MAX_VALUE else sides

    /** Photos the album lets the user pick for this type (the camera's page count). */
    val maxCount: Int get() = pageCount

    /** The album's selection limit, as the photo click handler reads it. */
    val limit: Int get() = maxCount

    /** The ID card layout the camera cover shows (stored in AppSettings ysocId). */
    val cardType: Int get() = when (this) {
        TYPE_ADD_NEW_ID_CARD -> TYPE_CREATE_NEW_ID_CARD.code
        TYPE_ADD_NEW_ID_OTHER -> TYPE_CREATE_NEW_ID_OTHER.code
        TYPE_ADD_NEW_ID_PASSPORT -> TYPE_CREATE_NEW_ID_PASSPORT.code
        else -> code
    }

    /** The camera panel's ID layout: 1 a passport (no type buttons), 2 a card with two sides, else 0. */
    val subType: Int get() = if (this == TYPE_CREATE_NEW_ID_PASSPORT || this == TYPE_ADD_NEW_ID_PASSPORT) 1 else if (sides == 2) 2 else 0

    /** Request code of the camera permission asked before this capture starts. */
    val requestCode: Int get() = 500 + code

    companion object {
        // The same types under the names the camera panel, the tool grid and the crop screen use.
        @JvmField val TYPE_CAMERA = TYPE_CREATE_NEW
        @JvmField val TYPE_OCR = TYPE_CREATE_NEW_OCR
        @JvmField val OCR = TYPE_CREATE_NEW_OCR
        @JvmField val TEXT = TYPE_CREATE_NEW_OCR
        @JvmField val OCR_ORIGINAL_CAPTURE = TYPE_CREATE_NEW_OCR
        @JvmField val OCR_RETAKE_CAPTURE = TYPE_ADD_NEW_OCR
        @JvmField val TYPE_ID_CARD_FRONT = TYPE_CREATE_NEW_ID_CARD
        @JvmField val TYPE_ID_CARD_BOTH = TYPE_CREATE_NEW_ID_OTHER
        @JvmField val TYPE_PASSPORT = TYPE_CREATE_NEW_ID_PASSPORT
        @JvmField val TYPE_ID_CARD_PRIMARY = TYPE_CREATE_NEW_ID_CARD
        @JvmField val TYPE_ID_CARD_SECONDARY = TYPE_CREATE_NEW_ID_OTHER
        @JvmField val TYPE_ID_CARD_TERTIARY = TYPE_CREATE_NEW_ID_PASSPORT
        @JvmField val ID_CARD_SINGLE_SIDE_2 = TYPE_CREATE_NEW_ID_CARD
        @JvmField val ID_CARD_DOUBLE_SIDE_2 = TYPE_CREATE_NEW_ID_OTHER
        @JvmField val ID_CARD_PASSPORT_2 = TYPE_CREATE_NEW_ID_PASSPORT
        @JvmField val ID_CARD = TYPE_CREATE_NEW_ID_CARD
        @JvmField val ID_CARD_ONE_SIDE = TYPE_CREATE_NEW_ID_CARD
        @JvmField val ID_CARD_TWO_SIDES = TYPE_CREATE_NEW_ID_OTHER
        @JvmField val DEFAULT_ID_CARD = TYPE_CREATE_NEW_ID_CARD
        @JvmField val ALTERNATIVE_ID_CARD = TYPE_CREATE_NEW_ID_OTHER
        @JvmField val COMBINED_CARD = TYPE_CREATE_NEW_ID_OTHER
        @JvmField val COMBINED_SHEET = TYPE_CREATE_NEW_ID_PASSPORT
        @JvmField val ID_FRONT = TYPE_CREATE_NEW_ID_CARD
        @JvmField val ID_BACK = TYPE_CREATE_NEW_ID_OTHER
        @JvmField val PASSPORT = TYPE_CREATE_NEW_ID_PASSPORT
        @JvmField val ID_FRONT_ADD = TYPE_ADD_NEW_ID_CARD
        @JvmField val ID_BACK_ADD = TYPE_ADD_NEW_ID_OTHER
    }
}
