/*
 * A term and byte count that, applied to Obligations, return a copy with exactly one byte field
 * replaced and the rest unchanged; equality and the hash use both values.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.Obligations

class PieceChange(
  val term: PieceTerm,
  val bytes: Long
) {
  // Порядковый номер терма выбирает поле обязательств, в которое записываются байты.
  operator fun invoke(obligations: Obligations): Obligations = when (term.ordinal) {
    // Ordinals 0 to 5 map to the base through futureBase fields in order; any further enum
    // constant throws NoWhenBranchMatchedException.
    0 -> obligations.copy(baseBytes = bytes)
    1 -> obligations.copy(recordedExtraBytes = bytes)
    2 -> obligations.copy(playbackReadBytes = bytes)
    3 -> obligations.copy(chargedQuotaBytes = bytes)
    4 -> obligations.copy(committedPlaybackBytes = bytes)
    5 -> obligations.copy(futureBaseBytes = bytes)
    else -> throw NoWhenBranchMatchedException()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PieceChange) return false
    return term == other.term &&
        bytes == other.bytes
  }

  override fun hashCode(): Int = term.hashCode() * 31 + bytes.hashCode()

  override fun toString() = "Change(term=$term, bytes=$bytes)"
}
