/*
 * Declares an empty final type with no fields or methods; RateWindow keeps one as its companion
 * holder.
 */
package org.tordelor.torrent.libtorrent;

public final class RateCalculatorCompanion {
}
