/*
 * Contract for turning one PlaybackRequest2 into a created source object.
 */
package app.player;

public interface SourceFactory {
   public abstract androidx.media3.exoplayer.source.MediaSource createSource(PlaybackRequest2 extendedPlaybackParams);
}
