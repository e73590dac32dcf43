/*
 * What a check of a torrent's resume data found (NavContentLambda selector 5 computes it, the
 * sidecar cache keeps it per reader, ResumeCheckTask reads it): the pieces found to be holes, the
 * pending receipt a later write checks (null when the claims went unchecked), how the claims were
 * judged, and the path that could not be walked.
 */
package org.tordelor.torrent.libtorrent

class ResumeReceipt(
    val holes: Set<*>,
    val pending: PendingReceipt?,
    val verdict: ReceiptState,
    val path: String?,
)
