/*
 * Wraps another m1_2 and forwards every call to it, except that d answers for a format only when
 * its o value is in supportedMimeTypes.
 */
package app.audio

import androidx.media3.common.Format as x_2
import androidx.media3.exoplayer.RendererCapabilities as m1_2

internal class MimeTypeFilteredRenderer(
  internal val delegate: m1_2,
  internal val supportedMimeTypes: LinkedHashSet<String>,
) : m1_2 {
  override fun supportsFormat(format: x_2): Int =
    if (supportedMimeTypes.contains(format.sampleMimeType)) delegate.supportsFormat(format) else m1_2.create(0, 0, 0, 0)

  override fun getName(): String = delegate.name
  override fun getTrackType(): Int = delegate.trackType
  override fun supportsMixedMimeTypeAdaptation(): Int = delegate.supportsMixedMimeTypeAdaptation()

  override fun setListener(listener: m1_2.Listener) {
    delegate.setListener(listener)
  }

  override fun clearListener() {
    delegate.clearListener()
  }
}
