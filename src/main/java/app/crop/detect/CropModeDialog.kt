/*
 * Bottom sheet that asks whether to use automatic crop. It reads the stored setting into one
 * BooleanRef, shows that value through the on/off selection marks and the animated border preview,
 * and gives the same ref to both toggle listeners and the confirm action. Because they share it,
 * the confirm action sees whichever choice was tapped last. An event is logged before the content
 * is set up.
 */
package app.crop.detect

import android.view.View
import android.widget.TextView
import app.ellelor.DialogActionLambda
import analytics.EventLogger
import app.data.AppSettings
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.AnimatedImagePolygonBorderView

class CropModeDialog(
    val cropContext: CropActivity,
    val cropHost: CropActivity
) : BaseBottomSheetDialog(cropContext, R.style.dialog50) {

    override fun getLayoutId(): Int {
        return R.layout.sheet_crop_mode
    }

    override fun setupBeforeContent() { EventLogger.logEvent("multicrop_ask", "multi_crop_show") }
    override fun setupAfterContent() {
        // The sheet is not cancelable, so a back press or a tap outside does not close it.
        setCancelable(false)
        val onView: View? = findViewById(R.id.ll_sheet_crop_auto_on)
        val offView: View? = findViewById(R.id.ll_sheet_crop_auto_off)
        val onMark: View? = findViewById(R.id.ill_sheet_crop_done)
        val offMark: View? = findViewById(R.id.tv_sheet_crop_cancel)
        val borderView: AnimatedImagePolygonBorderView? = findViewById(R.id.auto_crop_border_view)
        // A mutable reference is used so that the listeners and the confirm action all read and
        // write the same value.
        val state = Ref.BooleanRef(); state.element = AppSettings.getInstance(cropContext).isBsacdEnabled()
        setToggleState(onMark, offMark, state.element)
        borderView?.setAutoCrop(state.element)
        if (onView != null) onView.setThrottledClickListener(600L, AutoCropOnListener(state, borderView, onMark, offMark))
        if (offView != null) offView.setThrottledClickListener(600L, AutoCropOffListener(state, borderView, onMark, offMark))
        val btnOk: View? = findViewById(2131363388)
        if (btnOk != null) btnOk.setThrottledClickListener(600L, DialogActionLambda(1, this, state))
        findViewById<TextView>(R.id.tvsubtitle)?.let { tv ->
            val template = cropContext.getString(R.string.str_multicrop_use_manual)
            val str1 = cropContext.getString(R.string.appname)
            // The placeholders are replaced as plain text rather than formatted, so %1$s becomes
            // the app name and %2$s becomes the crop label.
            val withFirst = template.replace("%1\$s", str1, false)
            val str2 = cropContext.getString(R.string.str_text_crop)
            tv.text = withFirst.replace("%2\$s", str2, false)
        }
        setOnDismissListener(CropModeDismissListener(this))
    }

    companion object {
        /**
         * Exactly one of the two views ends up selected: true selects onView, and false selects
         * offView.
         */
        fun setToggleState(onView: View?, offView: View?, selected: Boolean) {
            if (selected) { onView?.isSelected = true; offView?.isSelected = false }
            else { onView?.isSelected = false; offView?.isSelected = true }
        }
    }
}
