/*
 * Value type for a part defined by integer start, end and type. Equality, hashing and the readable
 * form are all built from these three fields.
 */
package app.preload;

import hashing.HashUtil;

import app.util.IntHashUtils;

import text.FormatUtil;

public final class PartRange {
    public final int start;

    public final int end;

    public final int type;

    public PartRange(int start, int end, int type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PartRange)) {
            return false;
        }
        PartRange partRange = (PartRange) obj;
        if (this.start != partRange.start) {
            return false;
        }
        if (this.end != partRange.end) {
            return false;
        }
        return this.type == partRange.type;
    }

    @Override
    public final int hashCode() {
        // Start's hash is multiplied by 31 and passed with end to IntHashUtils.a, and type's hash
        // is added last. Every field that equals compares feeds in.
        return Integer.hashCode(this.type) + IntHashUtils.mixInt(this.end, Integer.hashCode(this.start) * 31, 31);
    }

    @Override
    public final String toString() {
        // The literal pieces passed in spell out Part(start=..., end=..., type=...) around the
        // three values.
        return HashUtil.finishString(FormatUtil.startWithTwoInts(this.start, this.end, "Part(start=", ", end=", ", type="), this.type, ")");
    }
}
