/*
 * Pairs a PlayerStop with a Function0; both are fixed at construction and never reassigned.
 */
package app.player;

import kotlin.jvm.functions.Function0;

public final class ViewProviderHolder {
   public final PlayerStop view;
   public final Function0 provider;

   public ViewProviderHolder(PlayerStop it, Function0 view) {
      this.view = it;
      this.provider = view;
   }

   /** Runs the provider: what the holder's owner gave it to do once the view is let go. */
   public final void release() {
      this.provider.invoke();
   }
}
