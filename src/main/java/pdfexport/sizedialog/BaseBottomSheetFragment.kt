package pdfexport.sizedialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Bottom sheet of the PDF size choice: inflates the size layout and hands it to bindContent once
 * the sheet has a host activity.
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {

    open fun getLayoutId(): Int = R.layout.dialog_file_size

    abstract fun bindContent(rootView: View, activity: FragmentActivity)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { bindContent(view, it) }
    }

    /** Shows the sheet unless the host already saved its state. */
    fun show(fragmentManager: FragmentManager) {
        if (!fragmentManager.isStateSaved) {
            show(fragmentManager, javaClass.simpleName)
        }
    }

    /** Ends the sheet once the chosen size was reported. */
    fun expandSheet() {
        dismissAllowingStateLoss()
    }
}
