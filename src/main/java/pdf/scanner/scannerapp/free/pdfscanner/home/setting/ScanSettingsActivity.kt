package pdf.scanner.scannerapp.free.pdfscanner.home.setting

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.ads2.BaseStatusBarActivity
import app.click.ButtonActionLambda
import app.click.ClickHandlerLambda
import app.click.SettingsToggleLambda
import app.click.ViewActionLambda
import app.data.AppSettings
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Scan settings: scan quality (a dropdown over its row), crop every page by hand, and start the
 * app on the camera. The rows' actions are the settings branches of the shared click lambdas.
 */
class ScanSettingsActivity : BaseStatusBarActivity() {

    lateinit var swManuallyCrop: SwitchCompat
    lateinit var swScanCamera: SwitchCompat

    override fun getLayoutId(): Int = R.layout.activity_scan_settings

    override fun initViews() {
        swManuallyCrop = findViewById(R.id.sw_manually_crop)
        swScanCamera = findViewById(R.id.sw_scan_camera)
        findViewById<View>(R.id.iv_back).setDefaultThrottledClickListener(ViewActionLambda(this, 9))
        findViewById<View>(R.id.ll_scan_quality).setDefaultThrottledClickListener(ButtonActionLambda(this, 7))
        findViewById<View>(R.id.ll_manually_crop).setDefaultThrottledClickListener(SettingsToggleLambda(this, 7))
        findViewById<View>(R.id.ll_scan_camera).setDefaultThrottledClickListener(ClickHandlerLambda(this, 6))
    }

    override fun initData() {
        val settings = AppSettings.getInstance(this)
        // The stored flag is the inverse of the manual-crop switch.
        swManuallyCrop.isChecked = !settings.getBiscp()
        swScanCamera.isChecked = settings.getWcEnabled()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
