/*
 * Deferred call to AppHelpers.ListHoldEffect with the stored t.v_2, Function0 provider, float and
 * r0.b_2, taking the composer from its first argument; the provider is passed on uncalled, so the
 * callee decides when to read it.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextRenderTask implements Function2 {
   public final Function0 provider;
   public final r0.b_2 paint;
   public final float size;
   public final t.v_2 canvas;

   public TextRenderTask(t.v_2 canvas, Function0 list, float traceThreshold, r0.b_2 paint, int i) {
     this.canvas = canvas;
     this.provider = list;
     this.size = traceThreshold;
      this.paint = paint;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      t.v_2 start = this.canvas;
      Function0 it = this.provider;
      float indices = this.size;
      r0.b_2 isActive = this.paint;
      j0.p_2 composerImpl = (j0.p_2)composer;
      ((Integer)changed).intValue();
      // Flags come from a fixed constant, not from the second argument, which is only unboxed.
      int flags = j0.d_2.Z(3121);
      AppHelpers.ListHoldEffect(start, it, indices, isActive, composerImpl, flags);
      return Unit.INSTANCE;
   }
}
