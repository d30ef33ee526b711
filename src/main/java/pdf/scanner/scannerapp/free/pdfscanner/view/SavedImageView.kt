package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The camera panel's thumbnail of the last page taken; tapping it opens the taken pages. */
class SavedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
