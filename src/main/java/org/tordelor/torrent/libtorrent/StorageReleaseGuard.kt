/*
 * Marks a session that guards the release of its storage (segments and memory-pool pieces are let
 * go only through it). TorrentSession is one; no caller uses it through this type yet, so it
 * carries no members.
 */
package org.tordelor.torrent.libtorrent

interface StorageReleaseGuard
