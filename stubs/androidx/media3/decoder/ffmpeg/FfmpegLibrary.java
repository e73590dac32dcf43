/*
 * Stand-in for media3's FFmpeg extension (androidx.media3:media3-decoder-ffmpeg), which is not
 * served: the native FFmpeg library is never available here, and it has no version.
 * TolerantAudioRenderersFactory logs both.
 */
package androidx.media3.decoder.ffmpeg;

public final class FfmpegLibrary {
    private FfmpegLibrary() {}

    public static boolean isAvailable() {
        return false;
    }

    public static String getVersion() {
        return null;
    }
}
