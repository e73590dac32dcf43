/*
 * Continuation for TvDetailsViewModel.checkEpisodeAvailable. It keeps a view model and an Episode
 * across the method's suspensions.
 */
package app.tvdetails;

import app.anime.Episode;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckEpisodeAvailableContinuation extends ContinuationImpl {
   public TvDetailsViewModel savedViewModel;
   public Episode savedEpisode;
   public Object result;
   public int label;
   public final TvDetailsViewModel owner;

   public CheckEpisodeAvailableContinuation(TvDetailsViewModel owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // flags this continuation as being resumed
      this.label |= Integer.MIN_VALUE;
      // Resumes checkEpisodeAvailable with three null arguments and this object, and returns its
      // result directly.
      return this.owner.checkEpisodeAvailable(null, null, null, this);
   }
}
