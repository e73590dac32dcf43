/*
 * What SessionStateLambda returns when no playback snapshot can be published (no length, the
 * playhead outside the file, no material cursor, an epoch change while measuring, or a closed or
 * displaced session), so callers tell "nothing to publish" apart from a TorrentEpochState.
 */
package org.tordelor.torrent

object NoSnapshot
