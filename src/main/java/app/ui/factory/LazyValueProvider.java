/*
 * Acts as a no-argument callback whose result depends on the type given at construction, casting
 * the stored receiver to the type each case expects. Cases 0 and 4 build sync data objects from a
 * database. Cases 1 and 2 find a view in an activity by id. Case 3 returns the child serializers.
 * Case 5 passes Unit to a ResultSink. Any value outside 0 to 5 finds a ViewGroup in a
 * HomeFragment.
 */
package app.ui.factory;

import app.melbeno.sync.HomeFragment;
import app.buffer.ClassModel;
import app.buffer.PlayerState;
import app.buffer.SerializerHolder;
import app.coroutine.ResultSink;
import app.sync.repo.RemoteOperations;
import app.sync2.SyncOperationDaoImpl;
import app.sync9.Sync3Repositories;
import app.ui.callbacks2.NoArgFunction;

import android.view.ViewGroup;

import kotlinx.serialization.KSerializer;

import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase_Impl;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity;

public final class LazyValueProvider
implements NoArgFunction {
    public final Object receiver;
    public final int type;

    public LazyValueProvider(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            default: {
                return (ViewGroup)((HomeFragment)this.receiver).findView(2131362835);
            }
            case 0: {
                int defaultVersion = SyncDatabase_Impl.STATIC_INIT;
                return new SyncOperationDaoImpl((SyncDatabase_Impl)this.receiver);
            }
            case 1: {
                int defaultIndex = WatermarkActivity.DEFAULT_INDEX;
                return ((WatermarkActivity)this.receiver).findViewById(2131363431);
            }
            case 2: {
                int defaultIndex = PDFPreviewActivity.DEFAULT_INDEX;
                return ((PDFPreviewActivity)this.receiver).findViewById(2131362549);
            }
            case 3: {
                ClassModel classModel = ((SerializerHolder)this.receiver).classModel;
                // A missing class model and a null serializer array are treated alike: both fall
                // back to PlayerState.EMPTY_SERIALIZERS.
                KSerializer[] kSerializerArray2 = classModel != null ? classModel.childSerializers() : null;
                if (kSerializerArray2 == null) {
                    kSerializerArray2 = PlayerState.EMPTY_SERIALIZERS;
                }
                return kSerializerArray2;
            }
            case 4: {
                return (Object)new RemoteOperations(((Sync3Repositories)this.receiver).getDatabase());
            }
            // Case 5 has no body and leaves the switch to the code below. That code hands Unit to
            // the receiver and then returns the same Unit.
            case 5: 
        }
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        ((ResultSink)this.receiver).accept(unit);
        return unit;
    }
}
