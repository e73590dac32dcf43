/*
 * Deferred composable call that takes a composer and a changed-flags integer. Id 0 renders
 * AppHelpers.SpacerFraction, and any other id renders AppSupport.LoadingPlaceholder; each gets the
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
   public RenderTask(float progress, r0.b_2 paint, int mode, int flags) {
     this.$r8$classId = 0;
     this.$progress = progress;
      this.$paint = paint;
      this.$flags = mode;
      this.$mode = flags;
   }

   public RenderTask(v0.o_2 modifier, float footerHeight, int action, int padding) {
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
            r0.b_2 renderState = (r0.b_2)this.$paint;
            j0.p_2 progress = (j0.p_2)composer;
            ((Integer)primary).intValue();
            int changedFlags = this.$mode;
            // Bit 0 is set before the call: with $flags 6, Z receives 7.
            int changed = j0.d_2.Z(this.$flags | 1);
            AppHelpers.SpacerFraction(this.$progress, renderState, progress, changed, changedFlags);
            break;
         }
         default: {
           v0.o_2 context = (v0.o_2)this.$paint;
            j0.p_2 progress = (j0.p_2)composer;
            ((Integer)primary).intValue();
            int changedFlags = this.$mode;
            int changed = j0.d_2.Z(this.$flags | 1);
            AppSupport.LoadingPlaceholder(context, this.$progress, progress, changed, changedFlags);
            break;
         }
      }

      return Unit.INSTANCE;
   }
}
