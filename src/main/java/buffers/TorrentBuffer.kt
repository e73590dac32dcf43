/*
 * The read buffer a TorrentInputStream2 built without a session holds (its variant constructor
 * stores one as context and one as buffer). Nothing reads from it: only the StreamingSession
 * constructor sets up the SessionReadCache that read() goes through.
 */
package buffers

class TorrentBuffer
