/*
 * Builds lookup tables from enum ordinals to case numbers for switches over PlayerMode and
 * ActionKind. Each entry is set in its own try so that a NoSuchFieldError leaves that slot at 0
 * while the others still fill.
 */
package app.audio;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$playback$PlayerMode;

    static {
        // Sized to the number of PlayerMode constants; any ordinal left unset keeps 0, which
        // matches no case.
        int[] modeMap = new int[PlayerMode.values().length];
        try {
            modeMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PlayerMode mode = PlayerMode.Legacy;
            modeMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PlayerMode mode = PlayerMode.Legacy;
            modeMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PlayerMode mode = PlayerMode.Legacy;
            // Ordinal 0 gets case number 4, after ordinals 1 to 3, so case numbers do not follow
            // ordinal order.
            modeMap[0] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PlayerMode mode = PlayerMode.Legacy;
            modeMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$playback$PlayerMode = modeMap;
        int[] actionMap = new int[ActionKind.values().length];
        try {
            actionMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ActionKind kind = ActionKind.Share;
            actionMap[0] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
