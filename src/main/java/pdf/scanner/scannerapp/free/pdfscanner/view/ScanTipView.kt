package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The scanning tip line over the filter screen's pages. */
class ScanTipView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
