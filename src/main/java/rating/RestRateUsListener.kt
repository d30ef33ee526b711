package rating

/**
 * Hook of the rate prompt for the caller that opened it; [onClick] follows the five-star choice.
 */
open class RestRateUsListener {
    open fun onClick() {}
}
