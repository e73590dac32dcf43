/*
 * A composable-content lambda that renders PlayerUiKt.ChoiceChip from the captured id, two
 * booleans and modifier.
 */
package app.player;

public final class PlayerControlAction implements kotlin.jvm.functions.Function2 {
    public final String mediaId;
    public final boolean autoPlay;
    public final int flags;
    public final boolean playWhenReady;
    public final androidx.compose.ui.Modifier modifier;

    public PlayerControlAction(String mediaId, boolean autoPlay, boolean playWhenReady, androidx.compose.ui.Modifier modifier, int flags) {
        this.mediaId = mediaId;
        this.autoPlay = autoPlay;
        this.playWhenReady = playWhenReady;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // The stored flags are forwarded with the low bit forced on, so 2 becomes 3 and 3 stays 3.
        PlayerUiKt.ChoiceChip(this.mediaId, this.autoPlay, this.playWhenReady, this.modifier, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
