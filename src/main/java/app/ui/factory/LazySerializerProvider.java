/*
 * Acts as a no-argument callback whose result depends on the type given at construction. Each case
 * casts the stored receiver to the type it expects, so a receiver of the wrong type fails with
 * ClassCastException when invoke runs, not at construction. Case 0 builds a sync state DAO, case 1
 * finds a TextView, case 2 delegates to xi.b and case 3 builds a serializer from type parameter
 * descriptors. Any other value builds a local-only deletion repository.
 */
package app.ui.factory;

import app.buffer.ClassModel;
import app.buffer.SerializerFactory;
import app.buffer.SerializerHolder;
import app.sync.repo.SyncLocalOnlyDeletionRepo;
import app.sync2.SyncStateDaoImpl2;
import app.sync9.Sync3Repositories;
import app.ui.callbacks2.NoArgFunction;

import android.widget.TextView;

import com.inmobi.media.wi;
import com.inmobi.media.xi;

import java.util.ArrayList;

import kotlinx.serialization.KSerializer;

import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase_Impl;
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity;

public final class LazySerializerProvider
implements NoArgFunction {
    public final Object receiver;
    public final int type;

    public LazySerializerProvider(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            default: {
                return new SyncLocalOnlyDeletionRepo(((Sync3Repositories)this.receiver).getDatabase());
            }
            case 0: {
                int defaultVersion = SyncDatabase_Impl.STATIC_INIT;
                return new SyncStateDaoImpl2((SyncDatabase_Impl)this.receiver);
            }
            case 1: {
                int defaultIndex = WatermarkActivity.DEFAULT_INDEX;
                return (TextView)((WatermarkActivity)this.receiver).findViewById(2131363436);
            }
            case 2: {
                return xi.b((wi)this.receiver);
            }
            // Case 3 has no body and leaves the switch, so it runs the serializer code below.
            case 3: 
        }
        // The list stays null when there is no class model or no type parameter serializers.
        // Otherwise it holds one descriptor per serializer, in the same order; for example, two
        // serializers give two descriptors.
        ArrayList arrayList = null;
        Object object = this.receiver;
        ClassModel classModel = ((SerializerHolder)object).classModel;
        if (classModel != null) {
            KSerializer[] kSerializerArray = classModel.typeParametersSerializers();
            arrayList = null;
            if (kSerializerArray != null) {
                arrayList = new ArrayList(kSerializerArray.length);
                for (KSerializer kSerializer : kSerializerArray) {
                    arrayList.add(kSerializer.getDescriptor());
                }
            }
        }
        // The list passed here may be null.
        return SerializerFactory.create(arrayList);
    }
}
