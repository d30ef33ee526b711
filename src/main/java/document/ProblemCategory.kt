package document

/** Problem chips of the general feedback form (FeedbackActivity flow 1), in display order; OTHER is last. */
enum class ProblemCategory {
    TRANSLATION_ERROR,
    DETECTION_ERROR,
    PAGE_STATE,
    NAVIGATION_ERROR,
    OTHER
}
