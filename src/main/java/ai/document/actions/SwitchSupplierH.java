/*
 * Supplier with ten branches chosen by kind, each casting the target and returning one value. The
 * values are views looked up on an activity or fragment, a new storage-full presenter, results of
 * library calls, a joined asset list, a loaded-state flow, a map of event handlers by name, or a
 * compiled database statement. Every kind above 8 returns the fragment's finish button.
 */
package ai.document.actions;

import android.widget.TextView;

import app.ui.callbacks2.NoArgFunction;
import collections.CollectionSizes;
import collections.ListSorter;
import collections.MapCapacity;
import collections.PairListUtils;
import com.inmobi.media.Xn;
import database.Database;
import database.SharedStatement;
import app.drive.dialog.LocalStorageFullPresenter;
import flow.CombinedFlow;
import flow.FlowOps;
import flow.StartMode;
import flow.StartPolicy;
import flow.ValueFlow;
import app.melbeno.sync.HomeFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import pdf.scanner.scannerapp.free.pdfscanner.R;
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity;
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity;

public final class SwitchSupplierH implements NoArgFunction {
    public final int kind;
    public final Object target;

    public SwitchSupplierH(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int mode = this.kind;
        Object obj = this.target;
        switch (mode) {
            case 0: {
                int index = AiDocumentActivity.DEFAULT_INDEX;
                return ((AiDocumentActivity) obj).findViewById(R.id.layout_edit);
            }
            case 1: {
                int index = SyncHomeActivity.DEFAULT_TAB;
                // A new presenter is built on every call, so a caller that needs a single instance
                // must keep the result.
                return new LocalStorageFullPresenter((SyncHomeActivity) obj);
            }
            case 2: {
                return androidx.activity.h_2.n1((androidx.activity.h_2) obj);
            }
            case 3: {
                return ((com.moloco.sdk.internal.h_2) obj).a.F();
            }
            case 4: {
                com.moloco.sdk.internal.publisher.nativead.model.c_2 assets = (com.moloco.sdk.internal.publisher.nativead.model.c_2) obj;
                // Lists a, b, c and d are combined left to right by three nested plus calls: a
                // with b, then c, then d.
                return PairListUtils.plus(PairListUtils.plus(PairListUtils.plus(assets.a, assets.b), assets.c), assets.d);
            }
            case 5: {
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.i_2 renderer = (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.i_2) obj;
                // The returned state combines isLoaded with renderer.e through the transform and
                // is started with the default policy on renderer.a, with false as its initial
                // value.
                ValueFlow isLoaded = renderer.isLoaded();
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2 transform = new com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.h_2(3, null);
                CombinedFlow combined = new CombinedFlow(isLoaded, renderer.e, transform);
                StartPolicy policy = StartMode.Presets.defaultPolicy;
                return FlowOps.toState(combined, renderer.a, policy, Boolean.FALSE);
            }
            case 6: {
                // Groups the handlers by every event name they listen to.
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.e_2 handlers = (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.e_2) obj;
                Iterable handlerList = handlers.a;
                ArrayList arrayList = new ArrayList();
                for (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.a_2 handler : (Iterable<com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.a_2>) handlerList) {
                    // Every event name of every handler is gathered, so a name shared by two
                    // handlers appears twice in this list.
                    ListSorter.addAll(handler.a(), arrayList);
                }
                // The map capacity comes from the list size through capacityFor and is raised to
                // at least 16.
                int capacity = MapCapacity.capacityFor(CollectionSizes.sizeOrDefault(arrayList, 10));
                if (capacity < 16) {
                    capacity = 16;
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
                int size = arrayList.size();
                // Duplicate names are put again with an equal list, so each name ends with one
                // entry in first-seen order. For example, handlers h1 on [click, load] and h2 on
                // [click] give click mapped to [h1, h2] and load mapped to [h1].
                for (int index = 0; index < size; index++) {
                    Object next = arrayList.get(index);
                    final String eventName = (String) next;
                    ArrayList matching = new ArrayList();
                    for (com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.a_2 handler : (Iterable<com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.a_2>) handlers.a) {
                        if (handler.a().contains(eventName)) {
                            matching.add(handler);
                        }
                    }
                    linkedHashMap.put(next, matching);
                }
                return linkedHashMap;
            }
            case 7: {
                SharedStatement statement = (SharedStatement) obj;
                String query = statement.createQuery();
                Database database = statement.database;
                // The thread and transaction checks run before the writable database is opened, so
                // a statement is compiled only after both pass.
                database.checkThread();
                database.checkTransaction();
                return database.openHelper().getWritableDatabase().compileStatement(query);
            }
            case 8: {
                return Xn.e((Xn) obj);
            }
            default: {
                return (TextView) ((HomeFragment) obj).findView(R.id.btn_finish);
            }
        }
    }
}
