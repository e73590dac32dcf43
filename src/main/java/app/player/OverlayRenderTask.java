/*
 * Deferred call to AppHelpers.ScrollHoldEffect with a stored n.k1_2, float and r0.b_2, using the
 * composer from its first argument.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OverlayRenderTask implements Function2 {
   public final androidx.compose.runtime.internal.ComposableLambdaImpl paint;
   public final float scale;
   public final androidx.compose.foundation.ScrollState renderer;

   public OverlayRenderTask(androidx.compose.foundation.ScrollState renderer, float footerHeight, androidx.compose.runtime.internal.ComposableLambdaImpl paint, int i) {
     this.renderer = renderer;
     this.scale = footerHeight;
      this.paint = paint;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
     androidx.compose.foundation.ScrollState renderThreadId = this.renderer;
     float set = this.scale;
     androidx.compose.runtime.internal.ComposableLambdaImpl roughness = this.paint;
      androidx.compose.runtime.Composer composerImpl = (androidx.compose.runtime.Composer)composer;
      ((Integer)changed).intValue();
      // The changed value comes from a fixed constant, not from the caller's second argument, so
      // every invocation passes the same flags.
      int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(385);
      PivotScroll.ScrollBringIntoView(renderThreadId, set, (Function2) roughness, composerImpl, flags);
      return Unit.INSTANCE;
   }
}
