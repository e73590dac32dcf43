/*
 * The root a torrent's bytes are placed under: the app's cache root (CacheRootId) or a library
 * root on some file system (LibraryRootId). TorrentPlacement names one, and TorrentCacheKey writes
 * it as "cache:<namespace>" or "library:<id>:<filesystem uuid>".
 */
package app.storage2

sealed interface PlacementRoot
