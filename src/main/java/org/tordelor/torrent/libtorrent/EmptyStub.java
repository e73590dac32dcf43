/*
 * Declares an empty final class that has no members at all.
 */
package org.tordelor.torrent.libtorrent;

public final class EmptyStub {
}
