package adapters

import logging.AdLog

/**
 * Hands the rate dialog's results on to [logger].
 */
class AdLogAdapter(private val logger: AdLog) {
    fun onRated(stars: Int) {
        logger.onRated(stars)
    }

    fun onDismissed() {
        logger.onDismissed()
    }
}
