/*
 * The root a torrent's files are placed under: the app's cache (CacheRootId) or a user library
 * (LibraryRootId). TorrentPlacement holds one; TorrentCacheKey writes and reads it back.
 */
package app.storage2

internal sealed interface PlacementRoot
