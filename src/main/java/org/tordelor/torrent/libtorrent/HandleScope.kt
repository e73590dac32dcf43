/*
 * Pairs a torrent handle with an optional ca.p_2 value.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle

class HandleScope<T>(val handle: TorrentHandle, val result: kotlinx.coroutines.CompletableDeferred<T>?)
