/*
 * Exposes System.nanoTime as a function value that callers can pass as a clock.
 */
package org.tordelor.torrent.libtorrent

val nanoClock: () -> Long = System::nanoTime
