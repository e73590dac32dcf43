/*
 * Marks a receiver of the native alerts routed to one torrent, the stream session. No caller uses
 * it through this type yet, so it carries no members.
 */
package org.tordelor.torrent.libtorrent

interface AlertSink
