/*
 * Shows the stored PDF page size and page orientation and lets each row change them. The page-size
 * row leads to a list screen, whose answer is written back to the settings in onActivityResult.
 * Other rows hand the click to shared handlers. updateLabels reads both values from AppSettings
 * and runs on every onResume and after a size is stored, so the labels follow changes made in
 * other screens or popups.
 */
package pdf.scanner.scannerapp.free.pdfscanner.home.setting

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import app.actions.ClickHandler as SettingsClickHandler
import app.actions.TaskHandler
import app.ads2.BaseStatusBarActivity
import app.data.AppSettings
import app.language.AppPreferences
import app.strings.ResourceStrings
import app.ui.handlers.ClickHandler
import app.util4.setThrottledClickListener
import pagesetup.AppConstants
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The PDF defaults of the settings screen: page size (opens the page size list) and page
 * orientation (a popup over its row).
 */
class SettingPDFActivity : BaseStatusBarActivity() {

    lateinit var tvPdfOri: TextView
    lateinit var tvPdfPageSize: TextView
    lateinit var ivPageOrientationState: AppCompatImageView
    lateinit var swShowPageName: SwitchCompat

    override fun getLayoutId(): Int = R.layout.activity_setting_pdf

    override fun initViews() {
        tvPdfOri = findViewById(R.id.tv_pdf_ori)
        tvPdfPageSize = findViewById(R.id.tv_pdf_page_size)
        ivPageOrientationState = findViewById(R.id.iv_page_orientation_state)
        swShowPageName = findViewById(R.id.sw_show_page_name)
        swShowPageName.isChecked = AppSettings.getInstance(this).showPageName
        // Tapping the switch itself does not flip it. The row listener below takes the click
        // instead.
        swShowPageName.isClickable = false
        // 600 ms is passed as the throttle interval for every row on this screen.
        findViewById<View>(R.id.ll_show_page_name).setThrottledClickListener(600L) { SettingsClickHandler(this, 5).invoke(it) }
        findViewById<View>(R.id.iv_back).setThrottledClickListener(600L) { finish() }
        findViewById<View>(R.id.ll_horizontal_mode).setThrottledClickListener(600L, TaskHandler(this, 4))
        findViewById<View>(R.id.ll_page_size).setThrottledClickListener(600L) { ClickHandler(this, 10).invoke(it) }
    }

    override fun initData() {
    }

    /** The page size list (request 321) answers 3101 with the chosen size's name under "es_ppst". */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the list returns nothing, for example on back. name is then null and
        // the check below fails.
        val name = data?.getStringExtra("es_ppst")
        if (requestCode == 321 && resultCode == 3101 && !name.isNullOrEmpty()) {
            // valueOf throws IllegalArgumentException for a name that is not an AppConstants
            // entry. The list is expected to answer with an entry's exact name.
            val size = AppConstants.valueOf(name)
            // The size is stored twice: in AppSettings, and by enum name under pp_size in
            // AppPreferences.
            AppSettings.getInstance(this).setPageSize(size)
            AppPreferences.get(this).putString("pp_size", size.name)
            updateLabels()
        }
    }

    override fun onResume() {
        super.onResume()
        updateLabels()
    }

    fun updateLabels() {
        val settings = AppSettings.getInstance(this)
        val orientation = settings.getOriginalMode()
        // AUTO has its own string resource. Every other orientation gets its label from
        // ResourceStrings.
        tvPdfOri.text = if (orientation == PageOrientation.AUTO) {
            getString(R.string.custom_setting_orientation_auto)
        } else {
            ResourceStrings.labelForSort(orientation, this)
        }
        tvPdfPageSize.text = ResourceStrings.labelForType(settings.getPdfPageSize(), this)
    }
}
