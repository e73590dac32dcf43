/*
 * The piece layout configuration of a session, set once it is known.
 */
package org.tordelor.torrent.libtorrent

class LayoutConfig
