/*
 * What the scheduler's priority plan for a resumed torrent claims from the resume data: the
 * pending receipt the resume bytes were read under. ResumeLoader hands it to TorrentParamsCopier,
 * whose getHandle gives it back as the proof the add rests on.
 */
package org.tordelor.torrent.libtorrent

class ReceiptClaims(val pending: PendingReceipt)
