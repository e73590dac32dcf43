/*
 * The storage quota of a stream session. TorrentSession holds one.
 */
package store

interface StorageQuota
