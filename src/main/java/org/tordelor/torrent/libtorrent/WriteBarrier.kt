/*
 * Marker type for the write barrier a TorrentSession creates lazily and hands out from writeBarrier(). Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface WriteBarrier
