/*
 * Shows two switches that start from stored flags, a DebugPrefs flag for one and
 * AdConfigProvider's remove-ad flag for the other; changes are handled by
 * ConvenientHrStyleListener and ConvenientFastStyleListener.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import ads.AdConfigProvider
import androidx.appcompat.widget.SwitchCompat
import app.ads2.BaseStatusBarActivity
import app.debug.ui.ConvenientFastStyleListener
import app.debug.ui.ConvenientHrStyleListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugConvenientActivity : BaseStatusBarActivity() {

    override fun getLayoutId(): Int = R.layout.activity_debug_2

    override fun initViews() {
        // No UI to initialize
    }

    override fun initData() {
        val switchHighRiskMode = findViewById<SwitchCompat>(R.id.switch_high_risk_mode)!!
        val prefs = DebugPrefs.getInstance(this)
        // setChecked runs before the listener is attached, so loading the stored value does not
        // fire the change handler; the !! above throws if the layout lacks the switch.
        switchHighRiskMode.setChecked(prefs.isIhrstilEnabled())
        switchHighRiskMode.setOnCheckedChangeListener(ConvenientHrStyleListener(this))

        val switchAdFree = findViewById<SwitchCompat>(R.id.switch_ad_free)!!
        val adPrefs = AdConfigProvider.getInstance(this)
        switchAdFree.setChecked(adPrefs.isRemoveAd())
        switchAdFree.setOnCheckedChangeListener(ConvenientFastStyleListener(this))
    }
}
