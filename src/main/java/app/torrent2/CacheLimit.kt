/*
 * The bound that currently limits a stream's cache: a disk budget (DiskCacheLimit) or a memory
 * budget (MemoryCacheLimit). CacheLimitState carries one, and the details screen and the refresh
 * planner branch on which it is.
 */
package app.torrent2

sealed interface CacheLimit
