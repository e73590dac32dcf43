/*
 * Reacts to host lifecycle events for the TV player. On resume it stamps the time the window
 * returned while a recovery duration is set, and it re-prepares after a detach; on start it
 * forwards to the exit guard. On stop it hands the current view to cleanup, may switch peers off,
 * and always stops the session and empties the playback queue. Each event is checked on its own
 * against the player state, so a finished player skips everything except the stop-time reset.
 */
package app.player;

import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.exoplayer.ExoPlayer;
import detach.DetachState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PlayerLifecycleObserver implements LifecycleEventObserver {
   public final Function0 flagProvider;
   public final ExoPlayer exoPlayer;
   public final Function0 viewProvider;
   public final ExitGuard callbacks;
   public final TvPlayerState playerController;

   public PlayerLifecycleObserver(TvPlayerState tvPlayerState, LifecycleOwner lifecycleOwner, ExitGuard exitGuard, ExoPlayer player, Function0 function0, Function0 function02) {
     this.playerController = tvPlayerState;
      this.callbacks = exitGuard;
      this.exoPlayer = player;
      this.flagProvider = function0;
      this.viewProvider = function02;
   }

   @Override
   public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
      TvPlayerState playerController = this.playerController;
      // Runs for every lifecycle event, before the event type is examined.
      playerController.showToast();
      RecoveryState statsCollector = playerController.eventBus;
      Lifecycle.Event event1 = Lifecycle.Event.ON_RESUME;
      // A null durationMs skips the stamp, so resumes outside that state leave the playback error
      // untouched.
      if (event == event1 && !playerController.isFinished() && statsCollector.durationMs != null) {
        long mesureTime = SystemClock.elapsedRealtime();
        playerController.setPlaybackError(new WindowStamp(mesureTime));
        Log.i("TvVideoPlayer", "Recovery " + statsCollector.trackIndex + ": window returned, waiting for first frame from " + mesureTime + " ms");
      }

      event1 = Lifecycle.Event.ON_STOP;
      if (event == event1) {
         if (!playerController.isFinished()) {
            // Unboxing throws NullPointerException if the provider returns null; the view may be
            // null, which skips cleanup.
            boolean localBoolRef = (Boolean)this.flagProvider.invoke();
            PlayerStop localViewRef = (PlayerStop)this.viewProvider.invoke();
            if (localViewRef != null && callbacks != null) {
               callbacks.cleanup.invoke(localViewRef, localBoolRef);
            }

            Selection selection = playerController.getSessionState().getSelection();
            if (selection != null && selection.isPlaybackMoved() && ((Boolean)playerController.isScanning.getValue()).booleanValue() && !((h4.c0_2)exoPlayer).q()) {
               ((Function1)playerController.peersState.getValue()).invoke(Boolean.valueOf(false));
            }

            ((a4.i_2)exoPlayer).g();
         }

        // Runs even when the player is finished, so every stop leaves the session stopped and both
        // the queue and its pending map empty.
        playerController.getSessionState().stop();
        PlaybackQueue playbackQueue = playerController.playbackQueue;
         playbackQueue.clear();
         playbackQueue.pendingByKey.clear();
      }

      event1 = Lifecycle.Event.ON_START;
      if (event == event1 && !playerController.isFinished() && callbacks != null) {
         callbacks.onStart.invoke();
      }

      event1 = Lifecycle.Event.ON_RESUME;
      if (event == event1 && !playerController.isFinished()) {
        DetachState bitmapStats = playerController.statsCollector;
         // The flag is read and reset together so that one detach triggers exactly one re-prepare;
         // a second resume finds false.
         boolean localBoolRef = bitmapStats.detached;
         bitmapStats.detached = false;
         if (localBoolRef) {
            h4.c0_2 player = (h4.c0_2)exoPlayer;
            Log.i("TvVideoPlayer", "Window shown again after a detach timeout, preparing at " + player.Y() + " ms");
           SeekRequest attemptNumber = playerController.seekRequest;
            // Bumps durationMs before saving so the stored pair includes this extra attempt; for
            // example, 2 becomes 3 and is saved with startPositionMs.
            ++attemptNumber.durationMs;
            playerController.resumeStore.save(attemptNumber.startPositionMs, attemptNumber.durationMs);
           player.C();
         }
      }

   }
}
