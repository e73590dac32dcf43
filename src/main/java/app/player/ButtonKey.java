/*
 * An immutable identity for one physical button, made of device id, key code and scan code, with
 * value equality over all three so it can serve as a hash key.
 */
package app.player;

import app.util.IntHashUtils;
import hashing.HashUtil;

public final class ButtonKey {
    public final int deviceId;
    public final int keyCode;
    public final int scanCode;

    public ButtonKey(int deviceId, int keyCode, int scanCode) {
        this.deviceId = deviceId;
        this.keyCode = keyCode;
        this.scanCode = scanCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ButtonKey)) {
            return false;
        }
        ButtonKey buttonKey = (ButtonKey) obj;
        // Keys match only when all three codes are equal; the same key code from another device is
        // a different key.
        return this.deviceId == buttonKey.deviceId && this.keyCode == buttonKey.keyCode && this.scanCode == buttonKey.scanCode;
    }

    @Override
    public final int hashCode() {
        // Folds deviceId first, then keyCode, then scanCode, which keeps it consistent with equals
        // over the same three fields.
        return Integer.hashCode(this.scanCode) + IntHashUtils.mixInt(this.keyCode, Integer.hashCode(this.deviceId) * 31, 31);
    }

    @Override
    public final String toString() {
        // The printed name is Button(...), not ButtonKey(...).
        StringBuilder sb = new StringBuilder("Button(deviceId=");
        sb.append(this.deviceId);
        sb.append(", keyCode=");
        sb.append(this.keyCode);
        sb.append(", scanCode=");
        return HashUtil.finishString(sb, this.scanCode, ")");
    }
}
