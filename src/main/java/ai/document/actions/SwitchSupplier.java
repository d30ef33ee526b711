/*
 * Supplier whose kind selects what invoke returns: the document activity's search layout, a view
 * looked up by id on the folder activity, a new input stream over a file, or the result of a
 * static call on the target. Any throwable from a branch, including checked ones from opening the
 * file, is rethrown unchanged.
 */
package ai.document.actions;

import android.view.ViewGroup;

import app.ui.callbacks2.NoArgFunction;
import com.inmobi.media.fe_2;

import java.io.File;
import java.io.FileInputStream;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity;

public final class SwitchSupplier implements NoArgFunction {
    public final int kind;
    public final Object target;

    public SwitchSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            Object obj = target;
            switch (kind) {
                case 0: {
                    int index = AiDocumentActivity.DEFAULT_INDEX;
                    return (ViewGroup) ((AiDocumentActivity) obj).findViewById(R.id.layout_child_search);
                }
                case 1: {
                    int index = MelbeNoActivity.NO_FOLDER;
                    return (ViewGroup) ((MelbeNoActivity) obj).findViewById(2131362836);
                }
                case 2: {
                    // The caller owns the opened stream and must close it. A missing file surfaces
                    // as FileNotFoundException through the rethrow.
                    return new FileInputStream((File) obj);
                }
                default: {
                    return fe_2.a((fe_2) obj);
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
