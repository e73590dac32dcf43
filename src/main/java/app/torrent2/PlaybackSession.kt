/*
 * Where a stream's pieces are kept while it plays: in files on disk, or in the engine's memory
 * pool. The cache setting picks it; the engine sizes its budgets by it.
 */
package app.torrent2

enum class PlaybackSession {
    Disk,
    Memory,
}
