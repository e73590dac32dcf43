package app.audio;

/// Video renderer event listener that keeps the interface's default callbacks.
public final class NoOpListener implements androidx.media3.exoplayer.audio.AudioRendererEventListener {
}
