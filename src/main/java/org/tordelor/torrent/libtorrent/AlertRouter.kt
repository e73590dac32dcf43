/*
 * Stands for the router that sends engine alerts to the session they name. TorrentSession holds it only as a field type (the alertRouter and alerts constructor fields of TorrentSession); no member of it
 * is used yet.
 */
package org.tordelor.torrent.libtorrent

class AlertRouter
