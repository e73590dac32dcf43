/*
 * Empty final class; LibTorrentSession.Companion has this type, as LazyValueProvider shows.
 */
package org.tordelor.torrent.libtorrent;

public final class SessionCompanion {}
