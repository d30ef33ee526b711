/*
 * Builds a plain list of buttons, one per DebugType in declaration order, each labelled with the
 * constant's name. A click looks up the hosting activity at that moment. If the activity
 * implements DebugTypeListener, it receives the type; otherwise the click does nothing.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The fifth debug tab ("其他"): one button per [DebugType]. A click hands the type to the
 * activity's [DebugTypeListener] (DebugActivity), which shows the preview.
 */
class AdManagerBanner : BaseFragment() {

    /**
     * The previews, in the order DebugActivity.onDebugTypeSelected dispatches them (by ordinal).
     */
    enum class DebugType {
        /**
         * Adding a constant anywhere but the end shifts the ordinal of every later one, and so
         * changes what those later buttons dispatch.
         */
        SHOW_RATE,
        SHOW_CONVENIENT_SETTINGS,
        SHOW_DEBUG_INFO,
        SHOW_PROMOTE_PREVIEW,
        SHOW_CONSENT,
        SHOW_INTERNET_ACCOUNT_UNAVAILABLE,
        SHOW_INTERSTITIAL_EXEMPTION_GROUP,
        SHOW_INTERSTITIAL_DISABLED_GROUP,
        SHOW_HIGH_FLOOR_DEGRADE_GROUP,
        SHOW_AD_PLATFORM_UNIT,
        SHOW_PREMIUM_REMOVE_DIALOG_SINGLE_PAGE,
        SHOW_GUIDE,
        SHOW_PREMIUM_REMOVE_DIALOG_MULTIPLE_PAGES,
        SHOW_CAMERA_DISABLED,
        SHOW_CAMERA_NOT_INSTALLED,
        SHOW_FILE_DETAILS_GUIDE,
        SHOW_FULLSCREEN_BLANK,
        SHOW_DEBUG_SYNC_LIST,
        SHOW_TEST_DIALOG,
        SHOW_STORAGE_PERMISSION,
        SHOW_ADJUST_TIP,
        SHOW_CROP_DONE,
        SHOW_LOCATION,
        SHOW_PATH,
        SHOW_CROP_GUIDE,
        SHOW_SPLASH_AD_ASK,
        SHOW_APP_INCOMPLETE,
        SHOW_PROMPT,
        SHOW_FULLSCREEN,
        SHOW_FEATURE_FLAGS,
        SHOW_PAGE_INDICATOR,
        SHOW_STORAGE,
        SHOW_IMPORTING,
        SHOW_FEEDBACK,
        SHOW_DEBUG_PDF_SHARE_SIZE,
        SHOW_SAVE_LOCATION_UNSAVED_TIP,
        SHOW_SYNC_NEW_TIP,
        SHOW_SYNC_OLD_TIP,
        SHOW_HOME_SYNC,
        SHOW_SYNC_ENABLE,
        SHOW_SYNC_COMPLETE,
        SHOW_DRIVE_NOTICE,
        SHOW_LOG_OUT,
        SHOW_DRIVE_STORAGE_FULL,
        SHOW_CROP_DONE_TIP,
        SHOW_INTERNET_UNAVAILABLE,
        SHOW_APPLY_ALL_TIP,
        SHOW_DEBUG_SETTINGS,
        SHOW_LONG_PRESS_TO_REORDER,
        SHOW_FAILED_OCR_TIP,
    }

    /**
     * Implemented by the host activity. The fragment only checks for it with a cast and never
     * registers it.
     */
    interface DebugTypeListener {
        fun onDebugTypeSelected(debugType: DebugType)
    }

    /** The hosting activity when it handles the previews, else null. */
    val listener: DebugTypeListener?
        get() = activity as? DebugTypeListener

    override fun getLayoutId(): Int = R.layout.fragment_debug_type_list

    /**
     * Nothing is set up here; the buttons are created in initData.
     */
    override fun initViews(activity: FragmentActivity) {}

    override fun initData(activity: FragmentActivity) {
        val list = findView<LinearLayout>(R.id.ll_debug_type_list)
        // entries returns the constants in declaration order, so the buttons appear in that order.
        for (type in DebugType.entries) {
            val button = Button(activity)
            button.text = type.name
            // Keeps the label exactly as the constant name reads.
            button.isAllCaps = false
            // The listener is read when the button is clicked. If the fragment is detached,
            // activity is null and the click is ignored.
            button.setOnClickListener { listener?.onDebugTypeSelected(type) }
            list.addView(button)
        }
    }
}
