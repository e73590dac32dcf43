/*
 * Reports a ready load request; equality and hashing use both fields.
 */
package app.audio

public data class ReadyState(
  public val bufferedPastStartMs: Long?,
  public val endOfSource: Boolean,
) : LoadRequest {
  public override fun toString(): String =
      "Ready(endOfSource=$endOfSource, bufferedPastStartMs=$bufferedPastStartMs)"

  public override fun hashCode(): Int {
    // For endOfSource true and bufferedPastStartMs null: 1231 from true, times 31, plus 0 for the
    // null, gives 38161.
    var result = endOfSource.hashCode()
    result = 31 * result + (bufferedPastStartMs?.hashCode() ?: 0)
    return result
  }

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ReadyState) return false
    if (endOfSource != other.endOfSource) return false
    if (bufferedPastStartMs != other.bufferedPastStartMs) return false
    return true
  }
}
