/*
 * RateLimiter's answer while a delayed run is already scheduled: the value is kept as pending and
 * nothing more is done now. The other answers are ApplyOp and ScheduleOp.
 */
package org.tordelor.torrent.libtorrent

object DeniedDecision : Action
