/*
 * The storage policy a stream session is built with. TorrentSession holds one.
 */
package storage

interface StoragePolicy
