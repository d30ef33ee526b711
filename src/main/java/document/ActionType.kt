package document

/** What a capture does with its pages: ordinal 0 makes a new document, 1 adds to one, the rest retake a page. */
enum class ActionType {
    CREATE_NEW,
    ADD_NEW,
    RETAKE_FROM_RESULT,
    RETAKE_FROM_PROCESSING
}
