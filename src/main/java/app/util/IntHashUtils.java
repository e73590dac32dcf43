/*
 * The hashCode mixer for int fields, the partner of HashUtil's long and boolean mixers: it adds
 * the field's hash to the hash so far and multiplies by the factor, as a Kotlin data class does.
 * Beside them sit the two helpers of the minified build's enums-as-ints (an enum constant is its
 * ordinal + 1): values(n) lists the n constants of such an enum, and toNativePolicy turns a memory
 * policy given that way into the native pool's policy number (its ordinal).
 */
package app.util;

public final class IntHashUtils {
    private IntHashUtils() {
    }

    /** (hash + Integer.hashCode(value)) * factor. */
    public static int mixInt(int value, int hash, int factor) {
        return (hash + Integer.hashCode(value)) * factor;
    }

    public static int combine(int value, int hash, int factor) {
        return mixInt(value, hash, factor);
    }

    /** The constants 1..size of an enum held as ints: values(4) is {1, 2, 3, 4}. */
    public static int[] values(int size) {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) values[i] = i + 1;
        return values;
    }

    /** A memory policy held as ordinal + 1, as the native pool numbers it (0, a null policy, is refused). */
    public static int toNativePolicy(int policy) {
        if (policy == 0) throw new NullPointerException("policy");
        return policy - 1;
    }
}
