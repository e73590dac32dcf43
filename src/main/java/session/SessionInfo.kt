/*
 * What a stream session says about itself to its callers: TorrentSession is built with one and
 * hands it out through StreamSession.info().
 */
package session

interface SessionInfo
