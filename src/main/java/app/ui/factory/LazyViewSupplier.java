/*
 * Acts as a no-argument callback whose result depends on the type given at construction. Case 0
 * builds a sync state DAO, case 1 finds a LinearLayout, case 2 finds an InterceptTouchEventRcv and
 * case 3 delegates to Ed_2.a. Any other value finds a RecyclerView in AddSignatureActivity. The
 * receiver is cast only when invoke runs.
 */
package app.ui.factory;

import app.sync2.SyncStateDaoImpl;
import app.ui.callbacks2.NoArgFunction;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.inmobi.media.Ed_2;

import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase_Impl;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity;
import pdf.scanner.scannerapp.free.pdfscanner.view.InterceptTouchEventRcv;

public final class LazyViewSupplier
implements NoArgFunction {
    public final Object receiver;
    public final int type;

    public LazyViewSupplier(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        int mode = this.type;
        Object object = this.receiver;
        switch (mode) {
            default: {
                int noValue = AddSignatureActivity.NO_VALUE;
                return (RecyclerView)((AddSignatureActivity)object).findViewById(2131363098);
            }
            case 0: {
                int defaultVersion = SyncDatabase_Impl.STATIC_INIT;
                return new SyncStateDaoImpl((SyncDatabase_Impl)object);
            }
            case 1: {
                int defaultIndex = WatermarkActivity.DEFAULT_INDEX;
                return (LinearLayout)((WatermarkActivity)object).findViewById(2131362815);
            }
            case 2: {
                int defaultIndex = PDFPreviewActivity.DEFAULT_INDEX;
                return (InterceptTouchEventRcv)((PDFPreviewActivity)object).findViewById(2131363087);
            }
            // Case 3 has no body and leaves the switch to reach the Ed_2.a call, which means a
            // receiver of any other type fails the cast there.
            case 3: 
        }
        return Ed_2.a((Ed_2)object);
    }
}
