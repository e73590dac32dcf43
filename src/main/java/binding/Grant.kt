/*
 * The admission grant a stream session was given for its start pieces. TorrentSession holds one.
 */
package binding

interface Grant
