/*
 * How a clear of cached torrents ended (clearCache records it; the downloads screen's deletion
 * reads it back): everything asked for was removed, a deletion was vetoed before it reached the
 * engine, or the removal of the bytes could not be confirmed.
 */
package app.cache2

enum class ClearResult {
    Removed,
    Vetoed,
    NotConfirmed,
}
