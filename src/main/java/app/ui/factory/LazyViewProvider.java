/*
 * Acts as a no-argument callback whose result depends on the type given at construction. Case 0
 * builds a restored-document DAO, cases 1 and 2 find views in activities, and case 3 delegates to
 * Ee_2.a. Case 4 finds an image view in AddSignatureActivity, and any other value finds a view in
 * a HomeFragment. The receiver is cast only when invoke runs, so a receiver of the wrong type
 * fails with ClassCastException at that point.
 */
package app.ui.factory;

import app.melbeno.sync.HomeFragment;
import app.sync2.RestoredDocumentDaoImpl;
import app.ui.callbacks2.NoArgFunction;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.inmobi.media.Ee_2;

import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase_Impl;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity;

public final class LazyViewProvider
implements NoArgFunction {
    public final Object receiver;
    public final int type;

    public LazyViewProvider(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            default: {
                return ((HomeFragment)this.receiver).findView(2131362892);
            }
            case 0: {
                int defaultVersion = SyncDatabase_Impl.STATIC_INIT;
                return new RestoredDocumentDaoImpl((SyncDatabase_Impl)this.receiver);
            }
            case 1: {
                int defaultIndex = WatermarkActivity.DEFAULT_INDEX;
                return (LinearLayout)((WatermarkActivity)this.receiver).findViewById(2131362818);
            }
            case 2: {
                int defaultIndex = PDFPreviewActivity.DEFAULT_INDEX;
                return (TextView)((PDFPreviewActivity)this.receiver).findViewById(2131363563);
            }
            case 3: {
                return Ee_2.a((Ee_2)this.receiver);
            }
            // Case 4 has no body and leaves the switch, so it reaches the AddSignatureActivity
            // lookup below.
            case 4: 
        }
        int noValue = AddSignatureActivity.NO_VALUE;
        return (AppCompatImageView)((AddSignatureActivity)this.receiver).findViewById(2131362736);
    }
}
