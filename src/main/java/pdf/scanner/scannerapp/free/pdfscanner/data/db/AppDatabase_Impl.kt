/*
 * Implements AppDatabase for Room by supplying the three DAOs on demand, handing schema opening to
 * AiSchemaOpenDelegate, and tracking changes to t_ai_folder, t_ai_doc and t_ai_file. Its DAO
 * classes differ from those used by AppCacheDatabase_Impl, though both register the same three
 * tables.
 */
package pdf.scanner.scannerapp.free.pdfscanner.data.db

import app.ellelor.MelbeNoDao
import app.ellelor.MelbeNoDaoImpl
import app.ellelor.MelbeNoStore
import app.ellelor.AiDocumentDaoImpl
import app.ellelor.AiSchemaOpenDelegate
import app.ellelor.FileDao
import app.ellelor.AiFileDaoImpl2
import androidx.sqlite.SQLiteConnection
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy so that each DAO is built once with this database and shared by every later getter call.
   */
  private val _melbeNoDao: Lazy<MelbeNoDao> = lazy {
    MelbeNoDaoImpl(this)
  }

  private val _melbeNoStore: Lazy<MelbeNoStore> = lazy {
    AiDocumentDaoImpl(this)
  }

  private val _fileDao: Lazy<FileDao> = lazy {
    AiFileDaoImpl2(this)
  }

  /**
   * There are no auto-migrations here; upgrades come only from the migrations added in
   * AppDatabase.getInstance.
   */
  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

  protected override fun createInvalidationTracker(): InvalidationTracker  {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, shadowTablesMap, viewTables, "t_ai_folder", "t_ai_doc", "t_ai_file")
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate  {
    val _openDelegate = AiSchemaOpenDelegate(this)
    return _openDelegate
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    // The empty lists show that none of the DAOs declares type converters.
    _typeConvertersMap[MelbeNoDao::class] = emptyList()
    _typeConvertersMap[MelbeNoStore::class] = emptyList()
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
    // Empties the same three tables the tracker watches; the tables themselves stay in place.
    super.performClear(false, "t_ai_folder", "t_ai_doc", "t_ai_file")
  }

  /**
   * Each getter reads its lazy holder, so the DAO is built on the first call only.
   */
  public override fun getFolderDao(): MelbeNoDao = _melbeNoDao.value

  public override fun getDocDao(): MelbeNoStore = _melbeNoStore.value

  public override fun getFileDao(): FileDao = _fileDao.value
}
