/*
 * Immutable identity of a reader, made of an owner number, a generation and an OwnerPurpose, with
 * field-by-field equality, a matching hash and a readable string form.
 */
package org.tordelor.torrent.libtorrent;

import hashing.HashUtil;
import app.torrent2.OwnerPurpose;

public final class ReadOwner {
    public final int owner;
    public final long generation;
    public final OwnerPurpose purpose;

    public ReadOwner(int owner, long generation, OwnerPurpose purpose) {
        this.owner = owner;
        this.generation = generation;
        this.purpose = purpose;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ReadOwner)) {
            return false;
        }
        ReadOwner readOwner = (ReadOwner)object;
        if (this.owner != readOwner.owner) {
            return false;
        }
        if (this.generation != readOwner.generation) {
            return false;
        }
        // purpose is compared by reference, so two ReadOwner objects are equal only when they hold
        // the same OwnerPurpose object.
        return this.purpose == readOwner.purpose;
    }

    @Override
    public final int hashCode() {
        // Folds the owner hash times 31 with generation through HashUtil.hashLong, then adds
        // purpose's hash; a null purpose makes this throw NullPointerException.
        int n = HashUtil.hashLong(Integer.hashCode(this.owner) * 31, 31, this.generation);
        return this.purpose.hashCode() + n;
    }

    @Override
    public final String toString() {
        // For example, owner 3 and generation 12 give ReadOwner(owner=3, generation=12,
        // purpose=…), with purpose printed through its own toString.
        StringBuilder stringBuilder = new StringBuilder("ReadOwner(owner=");
        stringBuilder.append(this.owner);
        stringBuilder.append(", generation=");
        stringBuilder.append(this.generation);
        stringBuilder.append(", purpose=");
        stringBuilder.append((Object)this.purpose);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
