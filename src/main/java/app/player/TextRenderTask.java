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
   public final androidx.compose.runtime.internal.ComposableLambdaImpl paint;
   public final float size;
   public final androidx.compose.foundation.lazy.LazyListState canvas;

   public TextRenderTask(androidx.compose.foundation.lazy.LazyListState canvas, Function0 list, float traceThreshold, androidx.compose.runtime.internal.ComposableLambdaImpl paint, int i) {
     this.canvas = canvas;
     this.provider = list;
     this.size = traceThreshold;
      this.paint = paint;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      androidx.compose.foundation.lazy.LazyListState start = this.canvas;
      Function0 it = this.provider;
      float indices = this.size;
      androidx.compose.runtime.internal.ComposableLambdaImpl isActive = this.paint;
      androidx.compose.runtime.Composer composerImpl = (androidx.compose.runtime.Composer)composer;
      ((Integer)changed).intValue();
      // Flags come from a fixed constant, not from the second argument, which is only unboxed.
      int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(3121);
      PivotScroll.ListBringIntoView(start, it, indices, (Function2) isActive, composerImpl, flags);
      return Unit.INSTANCE;
   }
}
