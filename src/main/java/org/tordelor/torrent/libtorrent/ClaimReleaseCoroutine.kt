/*
 * Computes a release span, asks session.claims for a claim and publishes the result through lastE,
 * so the caller can read it after return. Logging is deduplicated through session.lastClaimLog.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.Thresholds
import claims.ClaimResult
import kotlin.jvm.internal.Ref
import nb.LogLevel
import org.tordelor.common.platform.Platform

/**
 * Asks the claim ledger for the release span, stores the result in [lastE], logs each new
 * result/reason pair once, and returns whether the claim is still being made.
 */
internal suspend fun releaseClaim(session: TorrentSession, claimRef: Long, bounds: Thresholds, startByte: Long, backWindow: Long, pieceSize: Long, lastE: Ref.ObjectRef<ClaimResult>, reason: String): Boolean {
    val start = bounds.limitBytes()
    // Example: start 100, consumed 40, startByte 1000 and backWindow 50 give max(1060, 100) + 50 −
    // 1000 = 110.
    val span = maxOf(startByte + start - bounds.cutBytes(), start) + backWindow - startByte
    val result = session.cacheManager.claimSpace(session.infoHash, claimRef, span, pieceSize, backWindow)
    lastE.element = result
    // The key joins result and reason, so a repeated pair logs nothing, while a change in either
    // logs again.
    if (session.lastClaimLog != "$result $reason") {
        session.lastClaimLog = "$result $reason"
        val releasable = session.packReleaser.releasableBytes()
        val infoHash = session.infoHash
        val message = "Release claim $result: reason=$reason packReleasable=$releasable infoHash=$infoHash"
        Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
    }
    return result == ClaimResult.Claiming
}
