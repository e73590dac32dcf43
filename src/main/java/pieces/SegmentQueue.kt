/*
 * The queue of segments waiting to be written or released; each TorrentSession is built with one.
 */
package pieces

interface SegmentQueue
