/*
 * Immutable anchor record made of two long identifiers, a position in milliseconds and three
 * flags. copy$default derives a new anchor from an old one, and equals, hashCode and toString all
 * cover the same six fields.
 */
package app.player;

import hashing.HashUtil;
import text.FormatUtil;

public final class PlaybackAnchor {

    public final long installation;
    public final long sequence;
    public final long positionMs;
    public final boolean confirmed;
    public final boolean applied;
    public final boolean following;

    public PlaybackAnchor(final long installation, final long sequence, final long positionMs, final boolean confirmed, final boolean applied, final boolean following) {
        this.installation = installation;
        this.sequence = sequence;
        this.positionMs = positionMs;
        this.confirmed = confirmed;
        this.applied = applied;
        this.following = following;
    }

    /**
     * Always keeps installation, sequence and confirmed from the source anchor. Bit 4 of mask
     * keeps the old positionMs instead of the argument, bit 0x10 keeps the old applied flag
     * instead of setting it true, and following always comes from the argument. With mask 0,
     * positionMs 5000 and following false, the copy has positionMs 5000, applied true and
     * following false.
     */
    public static PlaybackAnchor copy$default(final PlaybackAnchor anchor, final long positionMs, final boolean following, final int mask) {
        final long installation2 = anchor.installation;
        final long sequence2 = anchor.sequence;
        final long positionMs2 = (mask & 4) != 0 ? anchor.positionMs : positionMs;
        final boolean confirmed2 = anchor.confirmed;
        final boolean applied2 = (mask & 0x10) != 0 ? anchor.applied : true;
        return new PlaybackAnchor(installation2, sequence2, positionMs2, confirmed2, applied2, following);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            if (other instanceof PlaybackAnchor) {
                PlaybackAnchor anchor = (PlaybackAnchor) other;
                if (installation == anchor.installation && sequence == anchor.sequence && positionMs == anchor.positionMs && confirmed == anchor.confirmed && applied == anchor.applied && following == anchor.following) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order, starting from Long.hashCode(installation)
        // times 31, with following's Boolean hash added last. It uses the same fields as equals,
        // so equal anchors hash alike.
        final int result = HashUtil.mixBoolean(HashUtil.mixBoolean(HashUtil.mixLong(HashUtil.mixLong(Long.hashCode(installation) * 31, 31, sequence), 31, positionMs), 31, confirmed), 31, applied);
        return Boolean.hashCode(following) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = FormatUtil.startBuilder(installation, "Anchor(installation=", ", sequence=");
        builder.append(sequence);
        FormatUtil.appendField(builder, ", positionMs=", positionMs, ", confirmed=");
        return builder.append(confirmed).append(", applied=").append(applied).append(", following=").append(following).append(")").toString();
    }
}
