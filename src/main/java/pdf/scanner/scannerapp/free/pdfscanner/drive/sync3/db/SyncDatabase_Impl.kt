/*
 * Implements SyncDatabase for Room, backing each abstract DAO property with a lazily created
 * implementation bound to this instance. The same nine sync tables are listed for clearing and for
 * invalidation tracking, so a table added to one list must be added to the other. Opening is
 * handed to SyncDatabaseOpenDelegate, which calls back into initInvalidationTracker with each new
 * connection. No auto-migrations, auto-migration specs or type converters are declared.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import app.sync2.RestoredDocumentDao
import app.sync2.SnapshotSyncer
import app.sync2.SyncAccountDao
import app.sync2.SyncDao
import app.sync2.SyncOperationDao
import app.sync2.SyncStateDao
import app.ui.factory.SyncDatabaseOpenDelegate
import kotlin.reflect.KClass

class SyncDatabase_Impl : SyncDatabase() {
    companion object {
        /** Read by the Java lambdas (LazyViewSupplier) before they cast to this database. */
        const val STATIC_INIT = 0
    }

    /**
     * Each DAO is built on first access and reused after that; Kotlin's default lazy is
     * synchronized, so concurrent first reads share one object.
     */
    private val _accountDao: Lazy<SyncAccountDao> = lazy {
        app.sync2.SyncAccountDaoImpl(this)
    }

    private val _stateDao: Lazy<SyncStateDao> = lazy {
        app.sync2.SyncStateDaoImpl(this)
    }

    private val _operationDao: Lazy<SyncOperationDao> = lazy {
        app.sync2.SyncOperationDaoImpl(this)
    }

    private val _restoredDocumentDao: Lazy<RestoredDocumentDao> = lazy {
        app.sync2.RestoredDocumentDaoImpl(this)
    }

    private val _snapshotDao: Lazy<SnapshotSyncer> = lazy {
        app.sync2.SyncSnapshotDao_Impl(this)
    }

    /**
     * legacyDao has its own implementation class, separate from stateDao's.
     */
    private val _legacyDao: Lazy<SyncDao> = lazy {
        app.sync2.SyncStateDaoImpl2(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        return SyncDatabaseOpenDelegate(this)
    }

    /**
     * Lets SyncDatabaseOpenDelegate register a newly opened connection with the invalidation tracker.
     */
    internal fun initInvalidationTracker(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
    }

    override fun clearAllTables() {
        // Lists the same nine tables in the same order as createInvalidationTracker.
        super.performClear(
            false,
            "sync_account",
            "sync_state",
            "sync_restored_document",
            "sync_snapshot_meta",
            "sync_snapshot_blob",
            "sync_operation",
            "sync_local_only_deletion",
            "sync_legacy_baseline",
            "sync_legacy_identity",
        )
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty, so no shadow tables or views are tracked, only the nine base
        // tables.
        val shadowTables = LinkedHashMap<String, String>()
        val viewTables = LinkedHashMap<String, Set<String>>()
        return InvalidationTracker(
            this,
            shadowTables,
            viewTables,
            "sync_account",
            "sync_state",
            "sync_restored_document",
            "sync_snapshot_meta",
            "sync_snapshot_blob",
            "sync_operation",
            "sync_local_only_deletion",
            "sync_legacy_baseline",
            "sync_legacy_identity",
        )
    }

    public override fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>
    ): List<Migration> {
        // An empty list means schema changes need migrations supplied elsewhere.
        val migrations = ArrayList<Migration>()
        return migrations
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = LinkedHashSet()

    public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        // Maps each of the six DAO interfaces to an empty list, so none of them needs a type
        // converter.
        val daoMap = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        daoMap.put(SyncAccountDao::class, emptyList())
        daoMap.put(
            SyncStateDao::class,
            emptyList(),
        )
        daoMap.put(
            RestoredDocumentDao::class,
            emptyList(),
        )
        daoMap.put(
            SnapshotSyncer::class,
            emptyList(),
        )
        daoMap.put(
            SyncOperationDao::class,
            emptyList(),
        )
        daoMap.put(
            SyncDao::class,
            emptyList(),
        )
        return daoMap
    }

    override val accountDao: SyncAccountDao
        get() = _accountDao.value

    override val stateDao: SyncStateDao
        get() = _stateDao.value

    override val operationDao: SyncOperationDao
        get() = _operationDao.value

    override val restoredDocumentDao: RestoredDocumentDao
        get() = _restoredDocumentDao.value

    override val snapshotDao: SnapshotSyncer
        get() = _snapshotDao.value

    override val legacyDao: SyncDao
        get() = _legacyDao.value
}
