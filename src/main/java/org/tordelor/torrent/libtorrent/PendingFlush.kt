/*
 * A flush waiting for a handle; GenericHolder drops the ones for a handle.
 */
package org.tordelor.torrent.libtorrent

class PendingFlush(val handle: Any?)
