/*
 * Sends analytics events through EventLogger, with no state of its own. Most methods fix a
 * category string and pass the caller's text unchanged as the action. The one-argument logEvent
 * and logToolsUse send a single event name through logSimpleEvent instead. Several methods ending
 * in Event, along with logSyncEvent, only forward to another method here, so both names record the
 * same event.
 */
package app.util4

import analytics.EventLogger

object AnalyticsLogger {

    /** The logger itself, for callers that reach it as an instance. */
    @JvmField
    val instance: AnalyticsLogger = this

    /**
     * Returns the object itself, so getInstance(), instance and the object name all reach the same
     * logger.
     */
    @JvmStatic
    fun getInstance(): AnalyticsLogger = this

    /** An event of any category. */
    @JvmStatic
    fun logEvent(category: String, action: String) = EventLogger.logEvent(category, action)

    /** An event without an action (sync milestones such as backup_start, restore_success). */
    fun logEvent(event: String) = EventLogger.logSimpleEvent(event)

    /** One count of the sync garbage collection (sync_gc_found, _kept, _deleted, _delete_failed). */
    fun logSyncGc(metric: String, count: Int) {
        // The metric name becomes the category and the count, as decimal text, becomes the action:
        // logSyncGc("sync_gc_deleted", 3) logs category sync_gc_deleted with action "3".
        EventLogger.logEvent(metric, count.toString())
    }

    /**
     * log, logCommon, post and the two-argument logEvent are the same EventLogger call under four
     * names.
     */
    @JvmStatic
    fun log(category: String, action: String) = EventLogger.logEvent(category, action)

    @JvmStatic
    fun logCommon(category: String, action: String) = EventLogger.logEvent(category, action)

    @JvmStatic
    fun post(category: String, action: String) = EventLogger.logEvent(category, action)

    /** test_new_uv */
    fun logTestNewUv(log: String) =
        EventLogger.logEvent("test_new_uv", log)

    /** tools */
    fun logTools(log: String) =
        EventLogger.logEvent("tools", log)

    /** tools_use */
    fun logToolsUse() =
        EventLogger.logSimpleEvent("tools_use")

    /** ask */
    fun logAsk(log: String) =
        EventLogger.logEvent("ask", log)

    /** Feature analytics */
    fun logVipInapp(log: String) = EventLogger.logEvent("vip_inapp", log)
    /**
     * Each one-line method here fixes the category on the right and passes log through unchanged
     * as the action.
     */
    fun logVipRecallInapp(log: String) = EventLogger.logEvent("viprecall_inapp", log)
    fun logWatchAd(log: String) = EventLogger.logEvent("watch_ad", log)
    fun logWatermark(log: String) = EventLogger.logEvent("watermark", log)
    fun logAbVipYearRecall(log: String) = EventLogger.logEvent("ab_vipyear_recall", log)
    fun logAiTime(log: String) = EventLogger.logEvent("ai_time", log)
    fun logCameraMode(log: String) = EventLogger.logEvent("camera_mode", log)
    fun logDebug(log: String) = EventLogger.logEvent("debug", log)
    fun logFeedback(log: String) = EventLogger.logEvent("feedback", log)
    fun logFileSize(log: String) = EventLogger.logEvent("filesize", log)
    fun logFilter(log: String) = EventLogger.logEvent("filter", log)
    /**
     * Only the key is variable: key "home" logs action fullad_show_home under category fullad.
     */
    fun logFullAdShow(key: String) = EventLogger.logEvent("fullad", "fullad_show_$key")
    fun logIdCard(log: String) = EventLogger.logEvent("id_card", log)
    fun logNewShare(log: String) = EventLogger.logEvent("new_share", log)
    fun logFirstScanUv(log: String) = EventLogger.logEvent("first_scan_uv", log)
    fun logGuide(log: String) = EventLogger.logEvent("guide", log)
    fun logOcrExport(log: String) = EventLogger.logEvent("ocr_export", log)
    fun logOcrSupport(log: String) = EventLogger.logEvent("ocr_support", log)
    fun logOldShare(log: String) = EventLogger.logEvent("old_share", log)
    /**
     * Click and show share the category recommend and differ only by the _show infix: key "x"
     * gives recommend_pdfreader_x for a click and recommend_pdfreader_show_x for a show.
     */
    fun logRecommendClick(key: String) = EventLogger.logEvent("recommend", "recommend_pdfreader_$key")
    fun logRecommendShow(key: String) = EventLogger.logEvent("recommend", "recommend_pdfreader_show_$key")
    fun logPdfSettings(log: String) = EventLogger.logEvent("pdfsettings", log)
    fun logPopup(log: String) = EventLogger.logEvent("popup", log)
    fun logScanAsk(log: String) = EventLogger.logEvent("scan_ask", log)
    fun logScanProcess(log: String) = EventLogger.logEvent("scan_process", log)
    fun logSettings(log: String) = EventLogger.logEvent("settings", log)
    fun logShare(log: String) = EventLogger.logEvent("share", log)
    fun logSignature(log: String) = EventLogger.logEvent("signature", log)
    fun logSplash(log: String) = EventLogger.logEvent("splash", log)
    fun logSync(log: String) = EventLogger.logEvent("sync", log)
    /**
     * These aliases add nothing, so logSyncEvent("a") and logSync("a") both log action a under
     * category sync.
     */
    fun logSyncEvent(log: String) = logSync(log)
    fun logResult(log: String) = EventLogger.logEvent("result", log)
    fun logLocation(log: String) = EventLogger.logEvent("location", log)
    fun logIdCardEvent(log: String) = logIdCard(log)
    fun logFilterEvent(log: String) = logFilter(log)
    fun logWatermarkEvent(log: String) = logWatermark(log)
    fun logSignatureEvent(log: String) = logSignature(log)

    /** A signature was placed on the preview (at least one on the signature layer). */
    fun logSignatureApplied() = logSignature("signature_applied")
    /**
     * Goes through logTools, so the event lands under category tools.
     */
    fun logToolsEvent(log: String) = logTools(log)
}
