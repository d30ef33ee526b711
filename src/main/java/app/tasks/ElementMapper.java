/*
 * Bundles six parameterless callbacks behind NoArgFunction: a view lookup, a screen-width test,
 * clearing three fields, indexing folders by uuid, building a descriptor, and wrapping the
 * snapshot DAO in a repository. Each body casts target to the type its kind expects, so a
 * mismatched pair throws ClassCastException.
 */
package app.tasks;

import app.sync.repo.SyncSnapshotRepo;

import android.widget.TextView;

import com.moloco.sdk.internal.services.w_2;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.d_2;

import sync.remote.RemoteRecord;

import app.buffer.DescriptorSupport;
import app.buffer.GeneratedDescriptor;

import java.util.LinkedHashMap;

import kotlinx.serialization.descriptors.SerialDescriptor;

import app.sync9.Sync3Repositories;

import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity;

import app.ui.callbacks2.NoArgFunction;

import kotlin.Lazy;
import kotlin.Unit;

import collections.MapCapacity;
import collections.CollectionSizes;

import app.sync.manifest.Folder;

// Several small callbacks sharing one class; kind selects which body runs.
public final class ElementMapper implements NoArgFunction {
    public final int kind;
    public final Object target;

    public ElementMapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int index = WatermarkActivity.DEFAULT_INDEX;
                return (TextView) ((WatermarkActivity) obj).findViewById(2131362663);
            case 1:
                // True from 600 dp of smallest screen width upward, so 600 gives true and 599
                // gives false.
                return Boolean.valueOf(((w_2) obj).a.getResources().getConfiguration().smallestScreenWidthDp >= 600);
            case 2:
                d_2 stream = (d_2) obj;
                // This body works only through side effects, and its result is always Unit.
                stream.c = null;
                stream.d = null;
                stream.e = null;
                return Unit.INSTANCE;
            case 3:
                // Indexes the folders by uuid, keeping their order.
                Iterable<Folder> folders = (Iterable) ((RemoteRecord) obj).getFolders();
                // Sizes the map from the folder count, or from 10 when the count is unknown, with
                // a capacity floor of 16.
                int capacity = MapCapacity.forSize(CollectionSizes.sizeOrDefault(folders, 10));
                if (capacity < 16) {
                    capacity = 16;
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
                // A repeated uuid replaces the stored folder but keeps the position of its first
                // entry.
                for (Object folder : folders) {
                    linkedHashMap.put(((Folder) folder).getUuid(), folder);
                }
                return linkedHashMap;
            case 4:
                GeneratedDescriptor descriptor = (GeneratedDescriptor) obj;
                // typeDescriptors must be a Lazy holding a SerialDescriptor array, or this
                // throws ClassCastException.
                return DescriptorSupport.build(descriptor, (SerialDescriptor[]) ((Lazy) descriptor.typeDescriptors).getValue());
            default:
                // Any kind outside 0 to 4 lands here.
                return new SyncSnapshotRepo(((Sync3Repositories) obj).getDatabase().getSnapshotDao());
        }
    }
}
