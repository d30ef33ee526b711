package filter

/** The groups of the download list filter whose labels ResourceTextUtil.getTypeLabel gives. */
enum class FilterType2 {
    AllApp, ThirdParty, AllDownload, OngoingAndPaused, Ongoing, Paused, Waiting, Completed, CompletedAlt,
    ThirdPartyWebs, Subscription, Bookmarked, Error, Summary, Other
}
