/*
 * Declares the Room database for sync data, exposing six DAOs as abstract properties and handing
 * out one shared instance built lazily on first request.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.sync2.RestoredDocumentDao
import app.sync2.SnapshotSyncer
import app.sync2.SyncAccountDao
import app.sync2.SyncDao
import app.sync2.SyncOperationDao
import app.sync2.SyncStateDao
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class SyncDatabase : RoomDatabase() {
    abstract val snapshotDao: SnapshotSyncer
    abstract val legacyDao: SyncDao

    companion object {
        private val mutex = Mutex()
        private var instance: SyncDatabase? = null

        /**
         * The mutex keeps concurrent first callers from each building a database; later calls
         * return the cached instance under the same lock. The "sync_db" file name here and the
         * table set in SyncDatabase_Impl must stay aligned with the existing schema.
         */
        suspend fun get(context: Context): SyncDatabase = mutex.withLock {
            instance ?: Room.databaseBuilder(
                context.applicationContext.applicationContext,
                SyncDatabase::class.java,
                "sync_db"
            ).build().also { instance = it }
        }
    }

    abstract val accountDao: SyncAccountDao
    abstract val stateDao: SyncStateDao
    abstract val operationDao: SyncOperationDao
    abstract val restoredDocumentDao: RestoredDocumentDao
}
