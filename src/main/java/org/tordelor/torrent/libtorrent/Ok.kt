/*
 * The hole-punch probe's success: the volume freed the punched blocks, so trimming the cache by
 * punching holes is safe there. The failure is Broken with its message.
 */
package org.tordelor.torrent.libtorrent

object Ok : MarkerF
