/*
 * Runs a stream session's jobs. TorrentSession holds one.
 */
package jobs

interface JobRunner
