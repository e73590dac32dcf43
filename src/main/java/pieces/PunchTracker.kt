/*
 * Tracks the holes punched into a torrent's files; each TorrentSession is built with one.
 */
package pieces

interface PunchTracker
