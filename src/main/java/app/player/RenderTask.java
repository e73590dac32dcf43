/*
 * Deferred composable call that takes a composer and a changed-flags integer. Id 0 renders
 * PivotScroll.PivotBringIntoView, and any other id renders AppSupport.LoadingPlaceholder; each gets the
 * stored float, the stored object and flags recomputed from $flags.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.tordelor.torrent.libtorrent.AppSupport;

public final class RenderTask implements Function2 {
   public final int $r8$classId;
   public final float $progress;
   public final Object $paint;
   public final int $mode;
   public final int $flags;

   /**
    * The third argument lands in $flags, which feeds the changed value, and the fourth lands in
    * $mode, which is passed as the last argument.
    */
   public RenderTask(float progress, androidx.compose.runtime.internal.ComposableLambdaImpl paint, int mode, int flags) {
     this.$r8$classId = 0;
     this.$progress = progress;
      this.$paint = paint;
      this.$flags = mode;
      this.$mode = flags;
   }

   public RenderTask(androidx.compose.ui.Modifier modifier, float footerHeight, int action, int padding) {
     this.$r8$classId = 1;
     this.$paint = modifier;
     this.$progress = footerHeight;
      this.$flags = action;
      this.$mode = padding;
   }

   @Override
   public final Object invoke(Object composer, Object primary) {
      switch(this.$r8$classId) {
         case 0: {
            androidx.compose.runtime.internal.ComposableLambdaImpl renderState = (androidx.compose.runtime.internal.ComposableLambdaImpl)this.$paint;
            androidx.compose.runtime.Composer progress = (androidx.compose.runtime.Composer)composer;
            ((Integer)primary).intValue();
            int changedFlags = this.$mode;
            // Bit 0 is set before the call: with $flags 6, Z receives 7.
            int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1);
            PivotScroll.PivotBringIntoView(this.$progress, (Function2) renderState, progress, changed, changedFlags);
            break;
         }
         default: {
           androidx.compose.ui.Modifier context = (androidx.compose.ui.Modifier)this.$paint;
            androidx.compose.runtime.Composer progress = (androidx.compose.runtime.Composer)composer;
            ((Integer)primary).intValue();
            int changedFlags = this.$mode;
            int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1);
            AppSupport.LoadingPlaceholder(context, this.$progress, progress, changed, changedFlags);
            break;
         }
      }

      return Unit.INSTANCE;
   }
}
