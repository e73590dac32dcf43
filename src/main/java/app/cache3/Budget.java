/*
 * Immutable value holding nine byte amounts that describe a memory budget, with equality, hashing
 * and text all built from every field. Nothing here checks the fields or how they relate: callers
 * supply them already computed. Two Budgets are equal only when all nine match.
 */
package app.cache3;

import hashing.HashUtil;
import text.FormatUtil;

public final class Budget {
    public final long l0Bytes;
    public final long queueBytes;
    public final long headroomBytes;
    public final long memoryBytes;
    public final long playerBufferBytes;
    public final long budgetBytes;
    public final long nearWindowBytes;
    public final long minimumBytes;
    public final long queueSlackBytes;

    /**
     * Stores each argument as given, with no range checks, so negative or zero amounts are
     * accepted. Any relation between budgetBytes, minimumBytes and the other parts is left to the
     * caller.
     */
    public Budget(long l0Bytes, long queueBytes, long headroomBytes, long memoryBytes, long playerBufferBytes, long budgetBytes, long nearWindowBytes, long minimumBytes, long queueSlackBytes) {
        this.l0Bytes = l0Bytes;
        this.queueBytes = queueBytes;
        this.headroomBytes = headroomBytes;
        this.memoryBytes = memoryBytes;
        this.playerBufferBytes = playerBufferBytes;
        this.budgetBytes = budgetBytes;
        this.nearWindowBytes = nearWindowBytes;
        this.minimumBytes = minimumBytes;
        this.queueSlackBytes = queueSlackBytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Budget)) return false;

        Budget budget = (Budget) o;
        // Compares fields in declaration order and returns false at the first mismatch; because
        // the class is final, no subclass can make this comparison asymmetric.
        if (this.l0Bytes != budget.l0Bytes) return false;
        if (this.queueBytes != budget.queueBytes) return false;
        if (this.headroomBytes != budget.headroomBytes) return false;
        if (this.memoryBytes != budget.memoryBytes) return false;
        if (this.playerBufferBytes != budget.playerBufferBytes) return false;
        if (this.budgetBytes != budget.budgetBytes) return false;
        if (this.nearWindowBytes != budget.nearWindowBytes) return false;
        if (this.minimumBytes != budget.minimumBytes) return false;
        return this.queueSlackBytes == budget.queueSlackBytes;
    }

    @Override
    public final int hashCode() {
        // Starts from the first field's hash times 31 and folds the seven middle fields through
        // HashUtil.mixLong with multiplier 31. It then adds the last field's hash without a
        // further multiply. Any field added to equals must be added here too, or equal budgets
        // could hash differently.
        int result = Long.hashCode(this.l0Bytes) * 31;
        result = HashUtil.mixLong(result, 31, this.queueBytes);
        result = HashUtil.mixLong(result, 31, this.headroomBytes);
        result = HashUtil.mixLong(result, 31, this.memoryBytes);
        result = HashUtil.mixLong(result, 31, this.playerBufferBytes);
        result = HashUtil.mixLong(result, 31, this.budgetBytes);
        result = HashUtil.mixLong(result, 31, this.nearWindowBytes);
        result = HashUtil.mixLong(result, 31, this.minimumBytes);
        return Long.hashCode(this.queueSlackBytes) + result;
    }

    @Override
    public final String toString() {
        // Each FormatUtil call ends with the label of the field that the next direct append
        // writes, so moving a call without its matching append mislabels the output.
        StringBuilder sb = FormatUtil.startBuilder(this.l0Bytes, "Budget(l0Bytes=", ", queueBytes=");
        sb.append(this.queueBytes);
        FormatUtil.appendField(sb, ", headroomBytes=", this.headroomBytes, ", memoryBytes=");
        sb.append(this.memoryBytes);
        FormatUtil.appendField(sb, ", playerBufferBytes=", this.playerBufferBytes, ", budgetBytes=");
        sb.append(this.budgetBytes);
        FormatUtil.appendField(sb, ", nearWindowBytes=", this.nearWindowBytes, ", minimumBytes=");
        return sb.append(this.minimumBytes).append(", queueSlackBytes=").append(this.queueSlackBytes).append(")").toString();
    }

    /** The bytes a read window may span ahead of the reader: the near-window part of the budget. */
    public final long getWindowBytes() {
        return this.nearWindowBytes;
    }
}
