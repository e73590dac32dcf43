/*
 * Function2 that replays one AppUtil.NavItem call with its captured route, two booleans, callback
 * and v0.o_2, taking the composer from the first argument and ignoring the second beyond unboxing.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.util.AppUtil;
import app.navigation.AppRoute;

public final class ComposeAction implements Function2 {
   public final AppRoute owner;
   public final boolean permission;
   public final boolean currentRoute;
   public final Function0 callback;
   public final androidx.compose.ui.Modifier composeContext;
   public final int $changed;

   public ComposeAction(AppRoute owner, boolean permission, boolean activity, Function0 callback, androidx.compose.ui.Modifier rootNode, int it) {
      this.owner = owner;
      this.permission = permission;
      this.currentRoute = activity;
      this.callback = callback;
      this.composeContext = rootNode;
      this.$changed = it;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
     androidx.compose.runtime.Composer composerImpl = (androidx.compose.runtime.Composer)composer;
      ((Integer)changed).intValue();
      // Only bit 0 is forced on; for example, $changed 0 passes Z the value 1, and the other bits
      // pass through unchanged.
      int updatedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);
      AppUtil.INSTANCE.NavItem(this.owner, this.permission, this.currentRoute, this.callback, this.composeContext, composerImpl, updatedFlags);
      return Unit.INSTANCE;
   }
}
