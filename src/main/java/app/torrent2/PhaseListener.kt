/*
 * Hears the phases of a session.
 */
package app.torrent2

interface PhaseListener
