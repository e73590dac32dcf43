/*
 * What the stream session's storage source last said: its state, a TrackedUsage when the usage of
 * the cache's files is tracked.
 */
package cache

data class StorageSnapshot(val state: Any?)
