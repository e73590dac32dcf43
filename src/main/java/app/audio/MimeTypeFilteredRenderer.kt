/*
 * Wraps another RendererCapabilities and forwards every call to it, except that supportsFormat
 * answers for a format only when its sampleMimeType is in supportedMimeTypes.
 */
package app.audio

import androidx.media3.common.Format
import androidx.media3.exoplayer.RendererCapabilities

internal class MimeTypeFilteredRenderer(
  internal val delegate: RendererCapabilities,
  internal val supportedMimeTypes: LinkedHashSet<String>,
) : RendererCapabilities {
  override fun supportsFormat(format: Format): Int =
    if (supportedMimeTypes.contains(format.sampleMimeType)) delegate.supportsFormat(format) else RendererCapabilities.create(0, 0, 0, 0)

  override fun getName(): String = delegate.name
  override fun getTrackType(): Int = delegate.trackType
  override fun supportsMixedMimeTypeAdaptation(): Int = delegate.supportsMixedMimeTypeAdaptation()

  override fun setListener(listener: RendererCapabilities.Listener) {
    delegate.setListener(listener)
  }

  override fun clearListener() {
    delegate.clearListener()
  }
}
