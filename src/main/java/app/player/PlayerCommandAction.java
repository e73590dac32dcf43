/*
 * A composable-content lambda that renders PlayerUiKt.SettingsItem from the captured media id,
 * media type and two playback flags.
 */
package app.player;

public final class PlayerCommandAction implements kotlin.jvm.functions.Function2 {
    public final boolean autoPlay;
    public final String mediaId;
    public final String mediaType;
    public final boolean playWhenReady;

    public PlayerCommandAction(int flags, String mediaId, String mediaType, boolean autoPlay, boolean playWhenReady) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.autoPlay = autoPlay;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // The fields go to the callee in constructor order. The caller's change value is unboxed
        // but not forwarded.
        PlayerUiKt.SettingsItem(this.mediaId, this.mediaType, this.autoPlay, this.playWhenReady, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
        return kotlin.Unit.INSTANCE;
    }
}
