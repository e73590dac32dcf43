/*
 * Holds one immutable millisecond count; the lifecycle observer fills it from
 * SystemClock.elapsedRealtime.
 */
package app.player;

/**
 * Elapsed-realtime moment at which the player window came back.
 */
public final class WindowStamp {
   public final long timestamp;

   public WindowStamp(long timestamp) {
      this.timestamp = timestamp;
   }
}
