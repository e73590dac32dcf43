/*
 * Value object for the five colours of a context menu item. Equality compares every colour through
 * v_2.c, hashCode folds them with the usual multiplier of 31, and toString prints each colour by
 * name.
 */
package o;

import c1.v_2;

import hashing.HashUtil;

public final class ContextMenuColors {
    public final long backgroundColor;
    public final long disabledIconColor;
    public final long disabledTextColor;
    public final long iconColor;
    public final long textColor;

    /**
     * Arguments are assigned by position, whatever their names say: first to background, then
     * text, icon, disabled text and disabled icon.
     */
    public ContextMenuColors(long TextColor, long BlackColor, long GrayColor, long WhiteColor, long j5) {
        this.backgroundColor = TextColor;
        this.textColor = BlackColor;
        this.iconColor = GrayColor;
        this.disabledTextColor = WhiteColor;
        this.disabledIconColor = j5;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && (obj instanceof ContextMenuColors)) {
            ContextMenuColors dropdownMenuItemColors = (ContextMenuColors) obj;
            // Any single colour that differs makes the objects unequal.
            if (!v_2.c(this.backgroundColor, dropdownMenuItemColors.backgroundColor) || !v_2.c(this.textColor, dropdownMenuItemColors.textColor) || !v_2.c(this.iconColor, dropdownMenuItemColors.iconColor) || !v_2.c(this.disabledTextColor, dropdownMenuItemColors.disabledTextColor) || !v_2.c(this.disabledIconColor, dropdownMenuItemColors.disabledIconColor)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = v_2.i;
        // Starts from the background hash, folds in text, icon and disabled text by multiplying by
        // 31 and adding, then adds the disabled icon hash last.
        return Long.hashCode(this.disabledIconColor) + HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(Long.hashCode(this.backgroundColor) * 31, 31, this.textColor), 31, this.iconColor), 31, this.disabledTextColor);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("ContextMenuColors(backgroundColor=");
        // Each call writes one colour followed by the label of the next field, which leaves the
        // last colour to be appended on its own.
        sb.append((Object) v_2.i(this.backgroundColor)).append(", textColor=");
        sb.append((Object) v_2.i(this.textColor)).append(", iconColor=");
        sb.append((Object) v_2.i(this.iconColor)).append(", disabledTextColor=");
        sb.append((Object) v_2.i(this.disabledTextColor)).append(", disabledIconColor=");
        // The final colour is formatted through v_2.i, then the closing parenthesis ends the
        // string.
        sb.append((Object) v_2.i(this.disabledIconColor));
        sb.append(')');
        return sb.toString();
    }
}
