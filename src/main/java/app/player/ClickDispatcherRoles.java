/*
 * The project's own kinds of the R8-merged ClickDispatcher: kind 0 is the player's settings
 * button (it runs TvPlayerState.onClick) and kind 1 runs the callback it was given. These branches
 * were moved here unchanged from ClickDispatcher.java, which keeps the kinds merged in from
 * Media3's PlayerControlView (fullscreen, track resets, settings submenus, overflow animation)
 * and stays out of the build. The class is package-private here, as javac wants a public class
 * in a file of its name; its callers are in app.player.
 */
package app.player;

import android.view.View;
import kotlin.jvm.functions.Function0;

final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object show;

    public ClickDispatcher(final int kind, final Object show) {
        this.kind = kind;
        this.show = show;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                ((TvPlayerState)this.show).onClick.invoke();
                return;
            }
            case 1: {
                ((Function0)this.show).invoke();
                return;
            }
        }
    }
}
