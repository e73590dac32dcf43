/*
 * Watches the stream sessions of the engine; each TorrentSession is built with the engine's one.
 */
package session

interface SessionMonitor
