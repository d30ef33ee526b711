package overlay

import android.content.Context
import android.graphics.Bitmap
import sticker.SignatureStickerView
import touch.DragTouchListener

/** A signature placed on a page of the PDF preview; it can be dragged while signing. */
class PageOverlayView(context: Context, val bitmap: Bitmap) : SignatureStickerView(context) {
    init {
        setImageBitmap(bitmap)
        setOnTouchListener(DragTouchListener())
    }
}
