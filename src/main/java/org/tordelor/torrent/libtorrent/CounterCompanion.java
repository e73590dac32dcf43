/*
 * Empty final class whose only shown use is the type of RequestCounters.Companion.
 */
package org.tordelor.torrent.libtorrent;

public final class CounterCompanion {}
