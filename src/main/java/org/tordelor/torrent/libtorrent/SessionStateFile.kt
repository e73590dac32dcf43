/*
 * Where LibTorrentSession keeps the native session's saved state (DHT nodes and settings) between
 * runs: libtorrent-session-state under the app's files directory.
 */
package org.tordelor.torrent.libtorrent

import java.io.File

class SessionStateFile(val file: File)
