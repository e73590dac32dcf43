/*
 * Whether a session still holds control of its torrent: OWNERSHIP_LIVE while its control gate is
 * open and no other session has displaced it, OWNERSHIP_RELEASED after either. SessionCallback's
 * seek case acts only while the session is live, checked when its coroutine runs.
 */
package org.tordelor.torrent.libtorrent

sealed interface ControlOwnership {
    data object OWNERSHIP_LIVE : ControlOwnership

    data object OWNERSHIP_RELEASED : ControlOwnership
}
