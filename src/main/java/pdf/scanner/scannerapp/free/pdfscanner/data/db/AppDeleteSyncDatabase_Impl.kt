/*
 * Implements AppDeleteSyncDatabase as a Room database over the single table t_ai_file. It builds
 * one AiFileDaoImpl2 lazily, bound to this database rather than shared with the instance in
 * AppDatabase_Impl. Schema opening is handed to AiFileDatabaseCallback. Both change tracking and
 * clearing are limited to that one table.
 */
package pdf.scanner.scannerapp.free.pdfscanner.data.db

import app.ellelor.AiFileDatabaseCallback
import app.ellelor.FileDao
import app.ellelor.AiFileDaoImpl2
import androidx.sqlite.SQLiteConnection
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDeleteSyncDatabase_Impl : AppDeleteSyncDatabase() {
  private val _fileDao: Lazy<FileDao> = lazy {
    AiFileDaoImpl2(this)
  }

  /**
   * Returns a fresh empty list because this database defines no auto-migrations.
   */
  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

  protected override fun createInvalidationTracker(): InvalidationTracker  {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    // Only t_ai_file is registered, with no shadow or view tables.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "t_ai_file")
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate  {
    val _openDelegate = AiFileDatabaseCallback(this)
    return _openDelegate
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    // FileDao is the only DAO entry, and it needs no type converters.
    _typeConvertersMap[FileDao::class] = emptyList()
    return _typeConvertersMap
  }

  /**
   * Called by the open delegate when the database opens: starts the invalidation tracker.
   */
  public fun runOnOpen(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  public override fun clearAllTables() {
    // Clears only t_ai_file, the one table this database knows about.
    super.performClear(false, "t_ai_file")
  }

}
