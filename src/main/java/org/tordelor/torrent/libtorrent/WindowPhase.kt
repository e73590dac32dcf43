/*
 * The phase of a session's piece window as SessionAccessor.windowSnapshot counts it: Filling while
 * the window still fetches its pieces (only then are missing pieces counted), Withdrawn once the
 * window has been given up (no counts at all).
 */
package org.tordelor.torrent.libtorrent

enum class WindowPhase {
    Filling,
    Withdrawn,
}
