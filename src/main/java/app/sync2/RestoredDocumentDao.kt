/*
 * Declares the Room queries for restored-document rows kept per account: a change-observing read
 * by account, deletion of chosen document ids, a bulk insert that replaces rows on key conflict,
 * and removal of all of an account's rows.
 */
package app.sync2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.sync4.SyncRestoredDocument
import kotlinx.coroutines.flow.Flow

@Dao
interface RestoredDocumentDao {
  @Query("SELECT * FROM sync_restored_document WHERE google_id = :googleId")
  fun observeDocuments(googleId: String): Flow<List<SyncRestoredDocument>>

  @Query("DELETE FROM sync_restored_document WHERE google_id = :googleId AND doc_uuid IN (:docUuids)")
  suspend fun deleteDocuments(googleId: String, docUuids: List<String>): Unit

  @Insert(onConflict = 1)
  suspend fun insertDocuments(`value`: ArrayList<SyncRestoredDocument>): Unit

  @Query("DELETE FROM sync_restored_document WHERE google_id = :googleId")
  suspend fun clearAccount(googleId: String): Unit
}
