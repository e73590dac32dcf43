/*
 * The label of a torrent candidate whose quality does not parse as a video quality: its quality
 * text as the source gave it. CandidateLabelAdapter/CandidateLabelMapper and TrackLabels.buildLabels
 * use it.
 */
package app.content

import app.anime.TorrentCandidate

fun candidateLabel(candidate: TorrentCandidate): String = candidate.quality.trim()
