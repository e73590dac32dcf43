/*
 * Empty final class; WaitTracker.Companion holds its one shown instance.
 */
package org.tordelor.torrent.libtorrent;

public final class WaitTrackerCompanion {}
