/*
 * Contract for turning one PlaybackRequest2 into a created source object.
 */
package app.player;

public interface SourceFactory {
   public abstract r4.a_2 createSource(PlaybackRequest2 extendedPlaybackParams);
}
