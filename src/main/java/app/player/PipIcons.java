package app.player;

public abstract class PipIcons {
    public static final r0.b_2 RESTART_ICON = new r0.b_2(-1393974338, ButtonSlotContent.RESTART, false);
}
