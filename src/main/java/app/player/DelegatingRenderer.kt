/*
 * A renderer that plays through another one but offers itself only for the given MIME types: its
 * capabilities are the wrapped renderer's, filtered by app.audio.MimeTypeFilteredRenderer.
 * TolerantAudioRenderersFactory wraps the FFmpeg renderer in it so that it takes only DTS.
 */
package app.player

import androidx.media3.exoplayer.ForwardingRenderer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererCapabilities
import app.audio.MimeTypeFilteredRenderer

class DelegatingRenderer(renderer: Renderer, private val mimeTypes: Set<String>) : ForwardingRenderer(renderer) {
    override fun getCapabilities(): RendererCapabilities =
        MimeTypeFilteredRenderer(super.getCapabilities(), LinkedHashSet(mimeTypes))
}
