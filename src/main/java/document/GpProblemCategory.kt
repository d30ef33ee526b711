package document

/** Problem chips of the feedback form opened from the star rating (flows 2-4), in display order; OTHER is last. */
enum class GpProblemCategory {
    ERROR,
    SLOW,
    CRASH,
    OTHER
}
