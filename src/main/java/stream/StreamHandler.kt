/*
 * What a TorrentCache slot's stream is handed to once the player opens it (TorrentCache.setHandler):
 * the slot keeps it beside its reader so the cache can find the stream a slot serves.
 */
package stream

interface StreamHandler
