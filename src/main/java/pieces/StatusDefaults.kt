/*
 * The defaults the stream session's status is built with when a value is not known yet;
 * TorrentSession passes it to status.buildStatus.
 */
package pieces

object StatusDefaults
