/*
 * Hears the phases of a session.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package app.torrent2

interface PhaseListener
