/*
 * Lets the user pick a sort field and a sort order in a bottom sheet. setupBeforeContent loads the
 * saved field and order from AppSettings. setupAfterContent gives each radio button a check
 * listener, then checks the buttons that match the loaded values. The listeners write each choice
 * into the two public fields, which hold the selection while the sheet is open.
 */
package app.sync12

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import android.widget.RadioButton
import app.data.AppSettings
import app.debug.settings.FragmentSortCreationListener
import app.debug.settings.FragmentSortNameListener
import app.debug.settings.FragmentSortOrderListener
import app.ui2.BaseActivity
import app.ui2.BaseBottomSheetDialog
import app.clicklisteners.DialogClickListener
import app.clicklisteners.StorageSettingsClickListener
import document.SortField
import document.SortOrder2

class SortOptionsDialog(
    activity: BaseActivity,
    val listener: SortOptionsListener
) : BaseBottomSheetDialog(activity, R.style.BottomSheetTheme) {

    /**
     * These are lateinit: reading either one before setupBeforeContent assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentSelectedSortContentType: SortField
    lateinit var currentSelectedSortOrderType: SortOrder2

    override fun getLayoutId(): Int = R.layout.create_folder_screen

    override fun setupBeforeContent() {
        currentSelectedSortContentType = AppSettings.getInstance(context).getSortBy()
        currentSelectedSortOrderType = AppSettings.getInstance(context).getSortOrder()
    }

    override fun setupAfterContent() {
        val sortByDateRadio = findViewById<RadioButton>(R.id.subscriptionSecondRadio)
        val sortByCreationRadio = findViewById<RadioButton>(R.id.subscriptionFourthRadio)
        val sortByNameRadio = findViewById<RadioButton>(R.id.subscriptionFifthRadio)

        sortByDateRadio?.setOnCheckedChangeListener(SettingsCheckListener(this, 0))
        sortByCreationRadio?.setOnCheckedChangeListener(FragmentSortCreationListener(this, 2))
        sortByNameRadio?.setOnCheckedChangeListener(FragmentSortNameListener(this, 2))

        // The listeners are attached first, so this check fires them; for MODIFIED_DATE and
        // ASCENDING the listeners shown here write back the value just loaded.
        when (currentSelectedSortContentType) {
            SortField.MODIFIED_DATE -> sortByDateRadio?.isChecked = true
            SortField.CREATION_DATE -> sortByCreationRadio?.isChecked = true
            SortField.FILE_NAME -> sortByNameRadio?.isChecked = true
        }

        val sortDescRadio = findViewById<RadioButton>(R.id.subscriptionFirstRadio)
        val sortAscRadio = findViewById<RadioButton>(R.id.subscriptionThirdRadio)

        sortDescRadio?.setOnCheckedChangeListener(FragmentSortOrderListener(this, 2))
        // kind 0 sets ASCENDING when checked; the descending button uses a separate listener.
        sortAscRadio?.setOnCheckedChangeListener(SortOrderCheckListener(this, 0))

        when (currentSelectedSortOrderType) {
            SortOrder2.ASCENDING -> sortAscRadio?.isChecked = true
            SortOrder2.DESCENDING -> sortDescRadio?.isChecked = true
        }

        val okButton = findViewById<View>(R.id.okItem)
        okButton?.setOnClickListener(DialogClickListener(this, 2))

        val cancelButton = findViewById<View>(R.id.cancelItem)
        cancelButton?.setOnClickListener(StorageSettingsClickListener(this, 2))

    }
    
    /**
     * Callback for the host when the sort changes; this class only keeps it as listener and never
     * calls it.
     */
    interface SortOptionsListener {
        fun onSortChanged()
    }
}
