/*
 * Zero-argument supplier whose kind selects what invoke returns: a Boolean for FilterActivity, a
 * DAO or restore manager over a sync database, or a view found by id in one of several screens.
 * Each call repeats the lookup or builds a new object, and the target must have the type its kind
 * casts to.
 */
package app.filter.ui;

import app.sync2.SyncSnapshotDao_Impl;
import app.sync.repo.RestoreManager;
import app.sync9.Sync3Repositories;
import app.melbeno.sync.HomeFragment;
import app.ui.callbacks2.NoArgFunction;

import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase_Impl;
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity;

public final class LazyViewSupplier implements NoArgFunction {
    public final int kind;
    public final Object target;

    public LazyViewSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                PathInterpolator interpolator = FilterActivity.INTERPOLATOR;
                FilterActivity filterActivity = (FilterActivity) this.target;
                // True only for a normal document with at least two page files, so a single page
                // or a document that is not normal gives false.
                if (!filterActivity.isNormalDoc() || filterActivity.pageFiles.size() < 2) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            case 1:
                int i = SyncDatabase_Impl.STATIC_INIT;
                // Builds a new DAO on each call.
                return new SyncSnapshotDao_Impl((SyncDatabase_Impl) this.target);
            case 2:
                int i2 = WatermarkActivity.STATIC_INIT;
                // findViewById returns null when the id is not in the activity's view hierarchy,
                // and the cast lets that null through.
                return (LinearLayout) ((WatermarkActivity) this.target).findViewById(2131362847);
            case 3:
                int i3 = PDFPreviewActivity.STATIC_INIT;
                return (ViewGroup) ((PDFPreviewActivity) this.target).findViewById(2131362873);
            case 4:
                // Both DAOs come from the database that getDatabase returns, which is fetched once
                // per DAO.
                return new RestoreManager(((Sync3Repositories) this.target).getDatabase().getStateDao(), ((Sync3Repositories) this.target).getDatabase().getRestoredDocumentDao());
            case 5:
                int i5 = AddSignatureActivity.STATIC_INIT;
                return (AppCompatImageView) ((AddSignatureActivity) this.target).findViewById(2131362690);
            default:
                // Any kind above 5 is treated as a lookup in a HomeFragment.
                return (ViewGroup) ((HomeFragment) this.target).findView(2131362836);
        }
    }
}
