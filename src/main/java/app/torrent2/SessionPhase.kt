/*
 * Phase of a torrent session; TorrentSession keeps the current, pending and initial one, PhaseTracker reports it and RateSnapshot carries it.
 */
package app.torrent2

interface SessionPhase
