/*
 * Marks the host of native segment releases (release_segment) for one torrent, the stream
 * session. No caller uses it through this type yet, so it carries no members.
 */
package org.tordelor.torrent.libtorrent

interface SegmentReleaseHost
