/*
 * When the rating listener's click fires, this logs a five-star rate click analytics event.
 */
package app.setting.sync

import rating.RestRateUsListener
import analytics.EventLogger

class RateClickAction () : RestRateUsListener() {

    override fun onClick() {
        EventLogger.logEvent("AppRate","rate_click_5star")

    }
}
