/*
 * Immutable record of one switch between indexed nodes: the index left, the index moved to, the
 * reason and the position in ms. It has value equality over all four fields.
 */
package app.player;

import fallback.FallbackReason;

public final class NodeSwitchInfo {

    public final int fromIndex;
    public final int toIndex;
    public final FallbackReason reason;
    public final long positionMs;

    public NodeSwitchInfo(int fromIndex, int toIndex, FallbackReason reason, long positionMs) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.reason = reason;
        this.positionMs = positionMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NodeSwitchInfo)) return false;
        NodeSwitchInfo that = (NodeSwitchInfo) other;
        if (this.fromIndex != that.fromIndex) return false;
        if (this.toIndex != that.toIndex) return false;
        // The reason is compared by reference with !=, not with equals.
        if (this.reason != that.reason) return false;
        return this.positionMs == that.positionMs;
    }

    @Override
    public final int hashCode() {
        int h = Integer.hashCode(this.fromIndex);
        h = app.util.IntHashUtils.mixInt(this.toIndex, h * 31, 31);
        // A null reason throws NullPointerException here, although equals only compares it by
        // reference.
        h = (h + this.reason.hashCode()) * 31;
        // Fields fold in declaration order with a multiply by 31 between them, the same order
        // equals checks them.
        return Long.hashCode(this.positionMs) + h;
    }

    @Override
    public final String toString() {
        // Produces text such as NodeSwitchInfo(fromIndex=0, toIndex=1, reason=...,
        // positionMs=1500).
        StringBuilder sb = new StringBuilder("NodeSwitchInfo(fromIndex=");
        sb.append(this.fromIndex);
        sb.append(", toIndex=");
        sb.append(this.toIndex);
        sb.append(", reason=");
        sb.append(this.reason);
        sb.append(", positionMs=");
        sb.append(this.positionMs);
        sb.append(")");
        return sb.toString();
    }
}
