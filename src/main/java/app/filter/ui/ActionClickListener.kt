package app.filter.ui

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.SelectPaperSizeActivity
import app.data.AppSettings
import app.language.AppPreferences

/**
 * kind picks the cast of target: 0 TextInputFragment, 1 SelectPaperSizeActivity, anything else
 * MainActivity; a mismatched target throws ClassCastException.
 */
class ActionClickListener(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as TextInputFragment
                fragment.inputField?.setText("")
            }
            1 -> {
                // finish runs either way, so an unchanged size closes with no 3102 result set.
                val activity = target as SelectPaperSizeActivity

                // 1. Check if a different size was selected
                if (activity.adapter.selectedSize != activity.selectedPaperSize) {

                    // 2. Return result code 3102 to the caller
                    activity.setResult(3102)

                    // 3. Get the settings
                    val settings = AppSettings.getInstance(activity)

                    // 4. Update the setting property using the adapter's selected size
                    val selectedSize = activity.adapter.selectedSize
                    // Both the settings object and the stored preference get the new size, so the
                    // current instance and later loads agree.
                    settings.idCardPaperSize = selectedSize

                    // 5. Persist to storage
                    AppPreferences.putString(AppPreferences.get(settings.appContext), "ps_id_c_ps", selectedSize.name)
                }

                // 6. Close activity and go back
                activity.finish()
            }
            else -> {
                val activity = target as MainActivity
                activity.currentTabName = "tools"
                activity.selectTab(MainActivity.TabType.TAB_TOOLS, false)
            }
        }
    }
}
