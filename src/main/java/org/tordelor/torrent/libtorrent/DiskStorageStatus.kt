/*
 * A storage status (the TorrentAdder an add starts with) whose torrent lives in files on disk, as
 * the storage chooser picks it for a .torrent file. Only for this kind does AddTorrentTask measure
 * what is already on disk before deciding whether the file check can be skipped.
 */
package org.tordelor.torrent.libtorrent

interface DiskStorageStatus : TorrentAdder
