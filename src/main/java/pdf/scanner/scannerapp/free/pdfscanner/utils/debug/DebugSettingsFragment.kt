/*
 * Builds a debug settings screen whose back control and five switches are all wired up in
 * initData, while initViews does nothing. Each switch first takes its state from a flag read from
 * DebugPrefs and only then gets its change listener, so restoring the stored state does not call
 * that listener. Every listener receives the host activity, and all but the last also receive the
 * value 1.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import app.clicklisteners.CancelMoveClickListener
import app.debug.settings.FragmentSortCreationListener
import app.debug.settings.FragmentSortNameListener
import app.debug.settings.FragmentSortOrderListener
import app.debug.ui.AptdToggleListener
import app.sync12.SortOrderCheckListener
import app.ui2.BaseFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugSettingsFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_settings_debug

    override fun initViews(activity: FragmentActivity) {}

    override fun initData(activity: FragmentActivity) {
        // The back view's click goes to a CancelMoveClickListener built from this fragment and 6.
        findView<View>(R.id.iv_back).setOnClickListener(
            CancelMoveClickListener(
                this,
                6
            )
        )
        // The `as` cast throws if the view with this id is missing or is not a SwitchCompat, so
        // the layout must declare each of these ids with that type.
        val newFilterSwitch = findView(R.id.sb_is_new_filter_to_debug) as SwitchCompat
        val newFilterPrefs = DebugPrefs.getInstance(activity)
        newFilterSwitch.isChecked = newFilterPrefs.isNftd
        newFilterSwitch.setOnCheckedChangeListener(FragmentSortCreationListener(activity, 1))
        val newFilterAiSwitch = findView(R.id.sb_is_new_filter_to_debug_ai) as SwitchCompat
        val newFilterAiPrefs = DebugPrefs.getInstance(activity)
        newFilterAiSwitch.isChecked = newFilterAiPrefs.isNftAi
        newFilterAiSwitch.setOnCheckedChangeListener(FragmentSortNameListener(activity, 1))
        val toolbarBgSwitch = findView(R.id.sb_is_show_toolbar_bg_to_debug) as SwitchCompat
        val toolbarBgPrefs = DebugPrefs.getInstance(activity)
        toolbarBgSwitch.isChecked = toolbarBgPrefs.isStdToolbtnBg
        toolbarBgSwitch.setOnCheckedChangeListener(FragmentSortOrderListener(activity, 1))
        val scalePreviewSwitch = findView(R.id.sb_is_scale_preview) as SwitchCompat
        val scalePreviewPrefs = DebugPrefs.getInstance(activity)
        scalePreviewSwitch.isChecked = scalePreviewPrefs.isScalePreview
        scalePreviewSwitch.setOnCheckedChangeListener(SortOrderCheckListener(activity, 1))
        val toolsAptSwitch = findView(R.id.sb_is_new_tools_apt_debug) as SwitchCompat
        val toolsAptPrefs = DebugPrefs.getInstance(activity)
        toolsAptSwitch.isChecked = toolsAptPrefs.isToolsAptEnable
        toolsAptSwitch.setOnCheckedChangeListener(AptdToggleListener(activity))
    }
}
