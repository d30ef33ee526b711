/*
 * Shows a bottom sheet listing file-size choices in a RecyclerView backed by SliderState.
 * bindContent shows the OK button, dims and disables cancel, and swaps tvSize for tvNoAdNext. OK
 * clicks go to an OkClickListener, and the adapter's size selections come back to onSizeSelected,
 * which ignores them. onStart makes the sheet only as tall as its content.
 */
package app.debug.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.ErrorLogger
import app.util4.setThrottledClickListener
import iap.BadgeType
import com.google.android.material.bottomsheet.BottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdfexport.sizedialog.BaseBottomSheetFragment
import pdfexport.sizedialog.OkClickListener
import pdfexport.sizedialog.SliderState

class FileSizeAdSheet : BaseBottomSheetFragment(), SliderState.SizeSelectionListener {
    lateinit var adapter: SliderState
    /**
     * Must be assigned before bindContent runs, because it is passed straight to SliderState;
     * reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var pdfFileSizeStrings: ArrayList<Pair<String, Float>>
    lateinit var tvSize: AppCompatTextView
    lateinit var tvNoAdNext: AppCompatTextView
    lateinit var ivCloseAd: View
    lateinit var ivCancel: View
    lateinit var ivOKAd: View

    override fun onSizeSelected(size: Float, badge: BadgeType) = Unit

    override fun bindContent(view: View, context: FragmentActivity) {
        tvSize = view.findViewById(R.id.tvSize)
        tvNoAdNext = view.findViewById(R.id.tvNoAdNext)
        ivOKAd = view.findViewById(R.id.ivOKAd)
        ivCloseAd = view.findViewById(R.id.ivCloseAd)
        ivCancel = view.findViewById(R.id.ivCancel)

        ivCancel.setOnClickListener { }

        ivOKAd.setOnClickListener(OkClickListener())

        // The whole list setup is skipped when the fragment has no activity, which leaves adapter
        // uninitialized and the size labels unchanged.
        activity?.let {
            val rvSizeList: RecyclerView? = view.findViewById(R.id.rvSizeList)

            view.findViewById<View>(R.id.bottomCloseButton)?.setThrottledClickListener(600L) { }

            adapter = SliderState(it, pdfFileSizeStrings, false, this@FileSizeAdSheet)
            rvSizeList?.adapter = adapter
            rvSizeList?.layoutManager = LinearLayoutManager(context)
            activity?.let {
                ivOKAd.visibility = View.VISIBLE
                ivCancel.alpha = 0.5f
                ivCancel.isEnabled = false
                // defaultIcons is switched off after the adapter is attached, so
                // notifyDataSetChanged is needed to rebind rows that are already laid out.
                adapter.defaultIcons = false
                adapter.notifyDataSetChanged()
            }

            tvSize.visibility = View.GONE
            tvNoAdNext.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            (dialog as BottomSheetDialog).let {
                // Setting WRAP_CONTENT on the design_bottom_sheet container sizes the sheet to its
                // content; the cast throws if the dialog is not a BottomSheetDialog, and the catch
                // logs that.
                it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.layoutParams?.height =
                    ViewGroup.LayoutParams.WRAP_CONTENT
            }

            view?.post { }
        } catch (e: Exception) {
            ErrorLogger.logError("osdofff", e)
        }
    }

}
