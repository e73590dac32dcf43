/*
 * Reports whether a PreparationSetting is both enabled and available, as a six-argument suspend
 * lambda whose other inputs are cast but not kept.
 */
package app.tvdetails;

import app.torrent2.PreparationSetting;
import kotlin.ResultKt;
import java.io.Serializable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ProgressReadyPredicate extends SuspendLambda implements kotlin.jvm.functions.Function6<Object, Object, Object, Object, Object, Object, Object> {
   public PreparationSetting setting;

   public ProgressReadyPredicate(Continuation completion) {
      // The arity 6 given to SuspendLambda matches the six parameters of f, the last of which is
      // the continuation.
      super(6, completion);
   }

   @Override
   public final Object invoke(Object settingArg, Object stateArg, Object flagArg, Object targetArg, Object listArg, Object completionArg) {
      PreparationSetting setting = (PreparationSetting) settingArg;
      DetailsState state = (DetailsState) stateArg;
      ((Boolean) flagArg).booleanValue();
      Continuation completion = (Continuation) completionArg;
      // Each call creates a fresh instance to hold its setting, so separate calls never share one.
      ProgressReadyPredicate predicate = new ProgressReadyPredicate(completion);
      predicate.setting = setting;
      return predicate.invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      PreparationSetting setting = this.setting;
      boolean ready = false;
      // Both flags must be true; for example, enabled true with available false leaves ready
      // false. The method never suspends and returns a boxed Boolean.
      if (setting.enabled && setting.available) {
         ready = true;
      }

      return ready;
   }
}
