/*
 * The torrent sources the source chooser offered beside the one picked (SourceSelector passes its
 * fallback list as the beginPlayback's hlsOffered): the playback the pick starts keeps them after
 * the picked source, to move on to when it fails.
 */
package app.tvdetails

import app.anime.TorrentCandidate

data class ProgressVerdict(val offered: List<TorrentCandidate>?)
