/*
 * Declares an empty final class with neither fields nor methods.
 */
package org.tordelor.torrent.libtorrent;

public final class EmptyHolder {
}
