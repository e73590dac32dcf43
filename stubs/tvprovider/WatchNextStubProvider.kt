/*
 * Stand-in for the TV launcher's provider (authority "android.media.tv", the system TvProvider),
 * serving only its Watch Next table (TvContract.WatchNextPrograms): query of all rows, insert, and
 * update or delete of one row by id. Rows live in memory; each insert gets the next _id and, as the
 * real provider does, the caller's package name. A test or the start command registers it under
 * TvContract.AUTHORITY (Robolectric.buildContentProvider(...).create(TvContract.AUTHORITY)).
 */
package tvprovider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract.WatchNextPrograms
import android.net.Uri

class WatchNextStubProvider : ContentProvider() {

    private val rows = LinkedHashMap<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: (rows.values.flatMap { it.keySet() }.toSet() + WatchNextPrograms._ID).toTypedArray()
        val cursor = MatrixCursor(columns)
        synchronized(rows) {
            rows.filterKeys { uri.isWholeTable() || it == ContentUris.parseId(uri) }.forEach { (id, values) ->
                cursor.addRow(columns.map { if (it == WatchNextPrograms._ID) id else values.get(it) })
            }
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(rows) {
        val row = ContentValues(values ?: ContentValues())
        row.put(WatchNextPrograms.COLUMN_PACKAGE_NAME, callingPackage ?: context!!.packageName)
        val id = nextId++
        rows[id] = row
        ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = synchronized(rows) {
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        values?.let { row.putAll(it) }
        1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = synchronized(rows) {
        if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0
    }

    override fun getType(uri: Uri): String? = null

    private fun Uri.isWholeTable(): Boolean = lastPathSegment == WatchNextPrograms.CONTENT_URI.lastPathSegment
}
