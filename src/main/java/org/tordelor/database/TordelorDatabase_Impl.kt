/*
 * Implements the Room database. It builds the open helper through g_2 from the context, the name
 * "tordelor-database" and a callback. It registers the tables movies, watch_progress and
 * torrent_cache for change tracking and hands out two DAOs, each created on first request and then
 * reused. Room calls the protected hooks during setup. No auto-migrations or migration specs are
 * declared.
 */
package org.tordelor.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.data.watch.SelectionRange
import app.data.watch.TorrentCacheDao
import app.data.watch.TorrentCacheDao_Impl
import app.data.watch.WatchProgressDao_Impl
import app.net.VariantHolder
import app.sync.AllocatorAdapter
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class TordelorDatabase_Impl : TordelorDatabase() {

  /**
   * lazy uses the synchronized mode by default, so concurrent first calls to contentDao still get
   * one shared instance.
   */
  private val _contentDao: Lazy<TorrentCacheDao> = lazy {
    TorrentCacheDao_Impl(this)
  }

  private val _watchlistDao: Lazy<WatchProgressDao_Impl> = lazy {
    WatchProgressDao_Impl(this)
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: SupportSQLiteOpenHelper.Callback = AllocatorAdapter(config, VariantHolder(15,
        this))
    return FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name("tordelor-database").callback(_openCallback).build())
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty: no table has a shadow table, and no views are tracked.
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "movies", "watch_progress",
        "torrent_cache")
  }

  // Deletes every row of the database's tables in one transaction.
  public override fun clearAllTables() {
    val _db = openHelper.writableDatabase
    try {
      // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls back, so the tables are never left partly cleared.
      beginTransaction()
      _db.execSQL("DELETE FROM `movies`")
      _db.execSQL("DELETE FROM `watch_progress`")
      _db.execSQL("DELETE FROM `torrent_cache`")
      setTransactionSuccessful()
    } finally {
      endTransaction()
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<out Any>, List<Class<out Any>>> {
    val _typeConvertersMap: HashMap<Class<out Any>, List<Class<out Any>>> = HashMap()
    // Each listed class maps to an empty list of converter classes, so none needs a provided type
    // converter.
    _typeConvertersMap.put(SelectionRange::class.java, emptyList())
    _typeConvertersMap.put(WatchProgressDao_Impl::class.java, emptyList())
    _typeConvertersMap.put(TorrentCacheDao::class.java, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun contentDao(): TorrentCacheDao = this._contentDao.value

  public override fun watchlistDao(): WatchProgressDao_Impl = this._watchlistDao.value
}
