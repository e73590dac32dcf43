/*
 * The tuning configuration of a stream session. TorrentSession holds one.
 */
package tuning

interface TuningConfig
