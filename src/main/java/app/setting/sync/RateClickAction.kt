package app.setting.sync

import rating.ClickAction
import analytics.EventLogger

class RateClickAction () : ClickAction() {

    /**
     * Only records the analytics event; no other action happens here.
     */
    override fun onClick() {
        EventLogger.logEvent("AppRate","rate_click_5star")

    }
}
