/*
 * Wraps an ActionRunner as a Kotlin suspend lambda of two arguments, a CoroutineScope and a
 * Continuation, so that a coroutine builder can start it. A start goes through invoke, which asks
 * create for a fresh copy bound to the caller's continuation and then drives that copy's
 * invokeSuspend with Unit. invokeSuspend rethrows any failed result it is resumed with, calls the
 * runner and completes at once. The only state is the runner and the variant id, both final and
 * copied unchanged into each new instance, so one instance can be started many times.
 */
package app.player;

import app.lambdas.ActionRunner;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body shared by several call sites; {@code $r8$classId} tells them apart,
 * and every variant calls the runner once.
 */
public final class PlaybackCoroutine2 extends SuspendLambda implements Function2 {
   /**
    * Variant tag expected in the range 0 to 14; create carries it into each copy, and values
    * outside 0 to 13 become 14 there.
    */
   public final int $r8$classId;
   /**
    * Action run once per start; it is shared by every copy that create makes from this instance
    * and is never replaced.
    */
   public final ActionRunner reference;

   /**
    * The continuation is the one the new coroutine will complete into; classId should be 0 to 14
    * for create to copy it unchanged.
    */
   public PlaybackCoroutine2(ActionRunner reference, Continuation continuation, int classId) {
      // Arity 2 matches Function2: invoke receives the scope and the continuation.
      super(2, continuation);
      this.$r8$classId = classId;
      this.reference = reference;
   }

   /**
    * Ignores object (the receiver scope) and returns a new instance holding the same runner with
    * the given continuation; each case keeps the current id, so id 3 yields a copy with id 3.
    */
   @Override
   public final Continuation create(Object object, Continuation continuation) {
      switch (this.$r8$classId) {
         case 0:
            return new PlaybackCoroutine2(this.reference, continuation, 0);
         case 1:
            return new PlaybackCoroutine2(this.reference, continuation, 1);
         case 2:
            return new PlaybackCoroutine2(this.reference, continuation, 2);
         case 3:
            return new PlaybackCoroutine2(this.reference, continuation, 3);
         case 4:
            return new PlaybackCoroutine2(this.reference, continuation, 4);
         case 5:
            return new PlaybackCoroutine2(this.reference, continuation, 5);
         case 6:
            return new PlaybackCoroutine2(this.reference, continuation, 6);
         case 7:
            return new PlaybackCoroutine2(this.reference, continuation, 7);
         case 8:
            return new PlaybackCoroutine2(this.reference, continuation, 8);
         case 9:
            return new PlaybackCoroutine2(this.reference, continuation, 9);
         case 10:
            return new PlaybackCoroutine2(this.reference, continuation, 10);
         case 11:
            return new PlaybackCoroutine2(this.reference, continuation, 11);
         case 12:
            return new PlaybackCoroutine2(this.reference, continuation, 12);
         case 13:
            return new PlaybackCoroutine2(this.reference, continuation, 13);
         default:
            // Any id not matched above, such as 14, a negative value or a larger one, yields a
            // copy with id 14; with id 20 the original and its copy therefore differ.
            return new PlaybackCoroutine2(this.reference, continuation, 14);
      }
   }

   /**
    * Entry point used when the lambda is started with a scope and a continuation; the casts throw
    * ClassCastException if other types are passed. Because invokeSuspend never returns the
    * suspended marker, invoke always finishes synchronously and returns Unit.
    */
   @Override
   public final Object invoke(Object object, Object object2) {
      int classId = this.$r8$classId;
      CoroutineScope scope = (CoroutineScope) object;
      Continuation continuation = (Continuation) object2;
      switch (classId) {
         case 0: {
            // The cast holds because create only ever returns PlaybackCoroutine2; a fresh copy is
            // needed so that this instance stays reusable.
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            // The return value is ignored; any exception from the runner propagates out of invoke
            // to the caller.
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 1: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 2: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 3: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 4: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 5: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 6: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 7: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 8: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 9: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 10: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 11: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 12: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         case 13: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
         default: {
            PlaybackCoroutine2 coroutine = (PlaybackCoroutine2) this.create(scope, continuation);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
         }
      }
   }

   /**
    * Body of the coroutine, entered once with the resume value; there is no suspension point, so
    * no label or saved locals are needed, and the call returns Unit right after the runner.
    */
   @Override
   public final Object invokeSuspend(Object object) {
      int classId = this.$r8$classId;
      Unit unit = Unit.INSTANCE;
      ActionRunner reference = this.reference;
      switch (classId) {
         case 0: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Rethrows the exception carried by a failed Result before any work is done; when
            // entered through invoke the value is Unit, so this never throws on that path.
            ResultKt.throwOnFailure(object);
            // Runs on the thread that resumed the coroutine; the runner's own exceptions are not
            // caught here.
            reference.run();
            return unit;
         }
         case 1: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 2: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 3: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 4: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 5: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 6: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 7: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 8: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 9: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 10: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 11: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 12: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         case 13: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
         // Id 14 and any out-of-range id land here and behave exactly like the numbered cases.
         default: {
            CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(object);
            reference.run();
            return unit;
         }
      }
   }
}
