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
   public final n.k1_2 renderer;

   public OverlayRenderTask(n.k1_2 renderer, float footerHeight, androidx.compose.runtime.internal.ComposableLambdaImpl paint, int i) {
     this.renderer = renderer;
     this.scale = footerHeight;
      this.paint = paint;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
     n.k1_2 renderThreadId = this.renderer;
     float set = this.scale;
     androidx.compose.runtime.internal.ComposableLambdaImpl roughness = this.paint;
      androidx.compose.runtime.Composer composerImpl = (androidx.compose.runtime.Composer)composer;
      ((Integer)changed).intValue();
      // The changed value comes from a fixed constant, not from the caller's second argument, so
      // every invocation passes the same flags.
      int flags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(385);
      AppHelpers.ScrollHoldEffect(renderThreadId, set, roughness, composerImpl, flags);
      return Unit.INSTANCE;
   }
}
