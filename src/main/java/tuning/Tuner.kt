/*
 * Tunes a stream session's engine settings; made lazily. TorrentSession holds one.
 */
package tuning

interface Tuner
