/*
 * Who holds a torrent's segment storage on disk: the torrent cache store its release journal is
 * kept in and the placement whose payload directory holds the segment files. LibTorrentSession's
 * ownerLookup gives the owner of a handle; TorrentSession.releaseSegment takes it at the start of
 * a release and gives up as soon as the handle maps to another owner, keys the release's journal
 * entry by store.journalKey and checks and syncs the payload before the engine frees a segment.
 */
package org.tordelor.torrent.libtorrent

internal class SegmentOwner(val store: TorrentCacheStore, val payload: Placement)
