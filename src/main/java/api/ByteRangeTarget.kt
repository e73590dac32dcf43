/*
 * A byte range a player handoff asks the stream session to fetch. TorrentSession holds one.
 */
package api

interface ByteRangeTarget
