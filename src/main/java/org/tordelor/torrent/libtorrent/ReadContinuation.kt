/*
 * Holds the suspended state of TorrentSession.trimCache between suspension points, keeping its
 * numbers, references and selections in the saved fields. invokeSuspend stores the resume result
 * and calls trimCache again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import app.cache3.Selection
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ReadContinuation(
  val storage: TorrentSession,
  completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
  var savedLongA: Long = 0
  var savedLongB: Long = 0
  var savedLongC: Long = 0
  var savedLongD: Long = 0
  var savedIntE: Int = 0
  var savedIntF: Int = 0
  var savedIntG: Int = 0
  var savedIntH: Int = 0
  var savedIntI: Int = 0
  /**
   * Starts as success(null) and is overwritten on every resume.
   */
  var result: Result<Any?> = Result.success(null)
  var labelBits: Int = 0
  var storageRef: TorrentSession? = null
  var savedObjI: Any? = null
  var savedObjJ: Any? = null
  var savedObjK: Any? = null
  var savedObjL: Any? = null
  var savedKey: String? = null
  var attemptRef: kotlin.jvm.internal.w_2? = null
  var cacheRef: Any? = null
  var budget: TransferCallback? = null
  var obligationsA: Selection? = null
  var obligationsB: Selection? = null
  var pieceState: PieceRange? = null
  var savedLongT: Long = 0
  var savedLongU: Long = 0
  var savedLongV: Long = 0
  var savedLongW: Long = 0
  var savedLongX: Long = 0
  var savedLongY: Long = 0
  var savedLongZ: Long = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The top bit of labelBits is set on every resume before trimCache is re-entered.
    labelBits = labelBits or Int.MIN_VALUE
    return storage.trimCache(false, 0L, null, this)
  }
}
