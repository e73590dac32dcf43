/*
 * Empty class used as ConnectionRegistry's static Companion instance.
 */
package org.tordelor.torrent.libtorrent;

public final class ConnectionRegistryCompanion {}
