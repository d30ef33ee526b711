package iap

/** Badge of a size row in the PDF size dialog: free, subscribers only, or free after a rewarded ad. */
enum class BadgeType {
    FREE,
    SUBSCRIBE,
    REMOVE_AD
}
