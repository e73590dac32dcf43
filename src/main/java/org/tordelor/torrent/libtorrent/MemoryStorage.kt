/*
 * The memory storage of a session, when it has one.
 */
package org.tordelor.torrent.libtorrent

class MemoryStorage
