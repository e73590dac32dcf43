/*
 * One call of LibTorrentSession.update: required says whether the session's settings must be
 * applied now even when no stream asks for the update loop.
 */
package org.tordelor.torrent.libtorrent

class UpdateRequest(val required: Boolean)
