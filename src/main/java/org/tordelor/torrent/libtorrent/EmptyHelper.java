/*
 * Declares an empty final class; it holds no state or behavior.
 */
package org.tordelor.torrent.libtorrent;

public final class EmptyHelper {
}
