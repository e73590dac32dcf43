/*
 * Marks a torrent session whose resume state and stop point can be saved and forgotten
 * (TorrentSession.forgetStopPoint, closeAndSave). No caller uses it through this type yet, so it
 * carries no members.
 */
package session

interface PersistableTorrentSession
