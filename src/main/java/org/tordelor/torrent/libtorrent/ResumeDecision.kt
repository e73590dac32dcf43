/*
 * Whether ResumeLoader hands stored resume data to libtorrent (ResumeAccepted) or drops it
 * (ResumeDropped, with the reason the log line gives).
 */
package org.tordelor.torrent.libtorrent

sealed interface ResumeDecision

object ResumeAccepted : ResumeDecision

data class ResumeDropped(val reason: String) : ResumeDecision
