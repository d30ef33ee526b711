// Stand-in for the native half of Android's PDF renderer: on SDK 35 PdfRenderer and PdfRenderer.Page hand
// every call to android.graphics.pdf.PdfProcessor, which runs pdfium, and Robolectric has no pdfium.
// A Robolectric shadow of PdfProcessor (named in the tests' robolectric.properties) with the members
// PdfRenderer reaches, done through pdfbox-android: page sizes in points, a page drawn into the bitmap.
package pdfrender;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import java.io.FileInputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class PdfProcessorShadow {
    private PDDocument document;

    @Implementation
    protected void __constructor__() {}

    /** An unreadable file throws IOException, as pdfium's open does. */
    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        if (!PDFBoxResourceLoader.isReady()) PDFBoxResourceLoader.init(ActivityThread.currentApplication());
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        PDPage page = document.getPage(index);
        return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    @Implementation
    protected int getPageHeight(int index) {
        PDPage page = document.getPage(index);
        return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    /** Without a transform the page fills the clip (the whole bitmap without one), as in PdfProcessor. */
    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean compat)
            throws IOException {
        Rect area = clip != null ? clip : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = transform;
        if (matrix == null) {
            matrix = new Matrix();
            matrix.postScale(area.width() / (float) getPageWidth(index), area.height() / (float) getPageHeight(index));
            matrix.postTranslate(area.left, area.top);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(area);
        canvas.concat(matrix);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new PDFRenderer(document).renderPageToGraphics(index, paint, canvas);
    }

    @Implementation
    protected void retainPage(int index) {}

    @Implementation
    protected void releasePage(int index) {}

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        if (document != null) document.close();
        document = null;
    }
}
