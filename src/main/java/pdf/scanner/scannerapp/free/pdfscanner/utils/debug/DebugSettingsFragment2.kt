/*
 * Shows two debug switches, each first set from its current value and then given a listener for
 * later toggles; DebugPrefs supplies the "dpb_ihrstil" state and AdConfigProvider the fast style
 * state.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import ads.AdConfigProvider
import app.debug.ui.FastStyleFragmentListener
import app.debug.ui.HrStyleToggleListener
import app.ui2.BaseFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugSettingsFragment2 : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_debug_settings
    }
    override fun initData(context: FragmentActivity) {
        (findView(R.id.debug_switch_ihrstil) as SwitchCompat).apply {
            // Read through the DebugPrefs cache, so a value that was never stored shows as on;
            // setting it before the listener keeps the initial load from firing
            // HrStyleToggleListener.
            isChecked = DebugPrefs.getInstance(context).isIhrstilEnabled()
            setOnCheckedChangeListener(HrStyleToggleListener(context))
        }
        (findView(R.id.debug_switch_fastStyle) as SwitchCompat).also { switch ->
            switch.isChecked = AdConfigProvider.getInstance(context).fastStyleEnabled
            switch.setOnCheckedChangeListener(FastStyleFragmentListener(context))
        }
    }

    override fun initViews(context: FragmentActivity) {
        // nothing to do for now
    }
}
