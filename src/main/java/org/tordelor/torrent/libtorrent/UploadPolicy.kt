/*
 * Marker type for the upload policy a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface UploadPolicy
