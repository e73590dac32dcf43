/*
 * The storage a session's resolver gives when the cache directory's volume is cut off (gone or
 * unwritable): BackgroundRoomTask then frees nothing and reports only the live size.
 */
package org.tordelor.torrent.libtorrent

class CutOffStorage(val reason: String)
