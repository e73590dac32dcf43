/*
 * The schema of TordelorDatabase at version 15, as Room's open helper asks for it: the CREATE
 * statements of movies, watch_progress and torrent_cache, dropping them, and the steps that make
 * the database ready once opened. TordelorDatabase_Impl builds it as VariantHolder(15, this) and
 * hands it to AllocatorAdapter. The columns follow the entities and the SQL of app/data/watch;
 * no column of movies is used anywhere, so that table keeps only its key.
 */
package app.net

import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import java.security.MessageDigest

class VariantHolder(version: Int, private val database: RoomDatabase) : RoomOpenHelper.Delegate(version) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        CREATE_STATEMENTS.forEach { db.execSQL(it) }
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", arrayOf<Any>(IDENTITY_HASH))
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `movies`")
        db.execSQL("DROP TABLE IF EXISTS `watch_progress`")
        db.execSQL("DROP TABLE IF EXISTS `torrent_cache`")
    }

    override fun onCreate(db: SupportSQLiteDatabase) {
    }

    /**
     * Generated code sits inside the database class and sets RoomDatabase.mDatabase and starts the
     * invalidation tracker directly; both are protected or internal to Room, so they are reached
     * here by name. Without them the observe* flows of the DAOs would never see a change.
     */
    override fun onOpen(db: SupportSQLiteDatabase) {
        val field = RoomDatabase::class.java.getDeclaredField("mDatabase")
        field.isAccessible = true
        field.set(database, db)
        val tracker = database.invalidationTracker
        tracker.javaClass.getMethod("internalInit\$room_runtime_release", SupportSQLiteDatabase::class.java)
            .invoke(tracker, db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
    }

    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }

    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
        RoomOpenHelper.ValidationResult(true, null)

    companion object {
        val CREATE_STATEMENTS = listOf(
            "CREATE TABLE IF NOT EXISTS `movies` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `watch_progress` (`contentId` TEXT NOT NULL, `contentType` TEXT NOT NULL, " +
                "`title` TEXT NOT NULL, `poster` TEXT, `slug` TEXT NOT NULL, `positionMs` INTEGER NOT NULL, " +
                "`durationMs` INTEGER NOT NULL, `progressPercent` REAL NOT NULL, `completed` INTEGER NOT NULL, " +
                "`seasonNumber` INTEGER, `episodeNumber` INTEGER, `episodeTitle` TEXT, `episodeId` TEXT, " +
                "`isNextUp` INTEGER NOT NULL, `lastWatchedAt` INTEGER NOT NULL, `sourceId` TEXT, PRIMARY KEY(`contentId`))",
            "CREATE TABLE IF NOT EXISTS `torrent_cache` (`infoHash` TEXT NOT NULL, `savePath` TEXT NOT NULL, " +
                "`bytesOnDisk` INTEGER NOT NULL, `lastPlayedAtMs` INTEGER NOT NULL, `addedAtMs` INTEGER NOT NULL, " +
                "`pendingDelete` INTEGER NOT NULL, `pendingPunchBytes` INTEGER NOT NULL, `rootId` TEXT NOT NULL, " +
                "`generation` TEXT NOT NULL, PRIMARY KEY(`infoHash`, `rootId`))",
        )

        // Room keeps this in room_master_table and refuses a file written with another schema.
        val IDENTITY_HASH: String = MessageDigest.getInstance("MD5")
            .digest(CREATE_STATEMENTS.joinToString("\n").toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
