/*
 * An immutable pair of an integer code and a punchable flag. Equality needs both to match, and
 * hashCode combines them with a factor of 31.
 */
package org.tordelor.torrent.libtorrent;

public final class ForgetAnswer {
    public final int code;
    public final boolean punchable;

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ForgetAnswer)) {
                return false;
            }
            ForgetAnswer o = (ForgetAnswer) other;
            if (this.code != o.code || this.punchable != o.punchable) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so code 5 with punchable true
        // hashes to 31*5+1231 = 1386.
        return (31 * Integer.hashCode(this.code)) + Boolean.hashCode(this.punchable);
    }

    @Override
    public final String toString() {
        return "ForgetAnswer(code=" + this.code + ", punchable=" + this.punchable + ")";
    }

    public ForgetAnswer(int code, boolean punchable) {
        this.code = code;
        this.punchable = punchable;
    }
}
