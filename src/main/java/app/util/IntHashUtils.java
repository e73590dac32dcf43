/*
 * The hashCode mixer for int fields, the partner of HashUtil's long and boolean mixers: it adds
 * the field's hash to the hash so far and multiplies by the factor, as a Kotlin data class does.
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
}
