/*
 * Decides whether a stream session traces; each TorrentSession is built with one.
 */
package diagnostics

interface TraceGate
