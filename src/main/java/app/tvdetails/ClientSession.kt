/*
 * What waits to be played after the current title or episode: PendingEpisode (an episode of a
 * season) or PendingNextContent (the next title). The details screen's content shows it as the
 * up-next session.
 */
package app.tvdetails

interface ClientSession
