package app.player;

public abstract class PipIcons {
    public static final androidx.compose.runtime.internal.ComposableLambdaImpl RESTART_ICON = new androidx.compose.runtime.internal.ComposableLambdaImpl(-1393974338, false, ButtonSlotContent.RESTART);
}
