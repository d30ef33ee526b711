/*
 * Deferred factory whose kind picks what invoke produces from the target: an index of a
 * RemoteRecord's documents, a delegated call on the target, or a new AccountSyncStore over the
 * account DAO. The target must have the type its kind expects, or the cast fails.
 */
package sync.remote;

import com.inmobi.media.J3_2;
import com.inmobi.media.s3_2;

import app.sync.data.SyncRepositories;
import app.sync.manifest.Document;
import app.sync.repo.AccountSyncStore;
import app.ui.callbacks2.NoArgFunction;
import collections.CollectionSizes;
import collections.MapCapacity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProviderThunk implements NoArgFunction {
    public final int kind;
    public final Object target;

    public ProviderThunk(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Iterable<Document> docs = (Iterable) ((RemoteRecord) this.target).docs;
                // The expected size is the collection's own, or 10 when the iterable has no known
                // size, and the capacity is never set below 16.
                int size = MapCapacity.mapCapacity(CollectionSizes.collectionSizeOrDefault(docs, 10));
                if (size < 16) {
                    size = 16;
                }
                // Documents keyed by their uuid
                Map linkedHashMap = new LinkedHashMap(size);
                for (Document doc : docs) {
                    // Order follows the docs; a repeated uuid keeps its first position but maps to
                    // the last document carrying it.
                    linkedHashMap.put(doc.uuid, doc);
                }
                return linkedHashMap;
            case 1:
                return J3_2.b((s3_2) this.target);
            default:
                // Any kind other than 0 or 1 lands here, and each call builds a fresh store.
                return new AccountSyncStore(((SyncRepositories) this.target).database.accountDao());
        }
    }
}
