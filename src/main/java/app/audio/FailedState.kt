/*
 * Marks a failed load request; two instances are equal and hash alike exactly when their error
 * values are equal.
 */
package app.audio

import androidx.media3.exoplayer.source.preload.PreloadException

public data class FailedState(public val error: PreloadException) : LoadRequest {
  public override fun toString(): String = "Failed(error=$error)"

  public override fun hashCode(): Int = error.hashCode()

  public override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FailedState) return false
    if (error != other.error) return false
    return true
  }
}
