/*
 * A storage volume on removable media; a TorrentSession keeps no reserve on one.
 */
package org.tordelor.torrent.libtorrent

open class RemovableVolume
