package util

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's stand-in for Android's native PDF renderer, which Robolectric cannot run: opening a PDF fails
 * as an unreadable file does on a device (the native code otherwise dies with an Error the app never sees).
 */
@Implements(PdfRenderer::class)
class NoPdfRendererShadow {
    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        throw IOException("no PDF renderer on this host")
    }
}
