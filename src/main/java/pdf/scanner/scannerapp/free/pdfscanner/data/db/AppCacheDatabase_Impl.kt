/*
 * Builds the pieces Room asks for when opening an AppCacheDatabase: three lazily created data
 * access objects bound to this instance, schema opening handed to AppCacheSchemaDelegate, and an
 * invalidation tracker over t_ai_folder, t_ai_doc and t_ai_file. Room calls these overrides while
 * it constructs and opens the database. No state is kept beyond the three lazy holders.
 */
package pdf.scanner.scannerapp.free.pdfscanner.data.db

import app.ellelor.MelbeNoDao
import ellelor.MelbeNoDao_Impl
import app.ellelor.MelbeNoStore
import ellelor.MelbeNoStore_Impl
import app.ellelor.AppCacheSchemaDelegate
import app.ellelor.FileDao
import ellelor.FileDao_Impl
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppCacheDatabase_Impl : AppCacheDatabase() {
  /**
   * Built once, on the first read of value, then reused for this database's lifetime; the other
   * two holders work the same way.
   */
  private val _melbeNoDao: Lazy<MelbeNoDao> = lazy {
    MelbeNoDao_Impl(this)
  }

  private val _melbeNoStore: Lazy<MelbeNoStore> = lazy {
    MelbeNoStore_Impl(this)
  }

  private val _fileDao: Lazy<FileDao> = lazy {
    FileDao_Impl(this)
  }

  /**
   * Returns no auto-migrations, which matches the empty spec set returned below.
   */
  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

  protected override fun createInvalidationTracker(): InvalidationTracker  {
    val shadowTablesMap = mutableMapOf<String, String>()
    val viewTables = mutableMapOf<String, Set<String>>()
    return InvalidationTracker(this, shadowTablesMap, viewTables, "t_ai_folder", "t_ai_doc", "t_ai_file")
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate  {
    val _openDelegate = AppCacheSchemaDelegate(this)
    return _openDelegate
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
    // An empty list marks that the DAO needs no type converters.
    _typeConvertersMap[MelbeNoDao::class] = emptyList()
    _typeConvertersMap[MelbeNoStore::class] = emptyList()
    _typeConvertersMap[FileDao::class] = emptyList()
    return _typeConvertersMap
  }

}
