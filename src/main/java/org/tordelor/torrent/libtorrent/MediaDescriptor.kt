/*
 * Describes the media a session streams; TorrentSession reads its media (the item's source id keys
 * its tracked cache usage, and the close job of a displaced session is made for it).
 */
package org.tordelor.torrent.libtorrent

import app.tvdetails.PlaybackItem

class MediaDescriptor(val media: PlaybackItem)
