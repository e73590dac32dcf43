/*
 * The hashCode mixers and short message builders that the value classes share. A mixer takes the
 * hash so far, adds the hash of one more field and multiplies by the factor, so a chain of them
 * gives the same number as a Kotlin data class's 31 * h + field.hashCode(). The label methods put
 * a value after a fixed text for exception messages and toString endings.
 */
package hashing;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class HashUtil {
    private HashUtil() {
    }

    /** (hash + Long.hashCode(value)) * factor. */
    public static int mixLong(int hash, int factor, long value) {
        return (hash + Long.hashCode(value)) * factor;
    }

    public static int hashLong(int hash, int factor, long value) {
        return mixLong(hash, factor, value);
    }

    public static int combine(int hash, int factor, long value) {
        return mixLong(hash, factor, value);
    }

    /** (hash + Boolean.hashCode(value)) * factor. */
    public static int mixBoolean(int hash, int factor, boolean value) {
        return (hash + Boolean.hashCode(value)) * factor;
    }

    public static int hashBoolean(int hash, int factor, boolean value) {
        return mixBoolean(hash, factor, value);
    }

    public static int hashWithBoolean(int hash, int factor, boolean value) {
        return mixBoolean(hash, factor, value);
    }

    /** prefix followed by the value. */
    public static String labelLong(long value, String prefix) {
        return prefix + value;
    }

    public static String labelInt(int value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String format(long value, String prefix) {
        return prefix + value;
    }

    /** The byte is written as a signed number. */
    public static String describeByte(byte value, String prefix) {
        return prefix + value;
    }

    /** Appends the last value and the closing text, and returns the whole text. */
    public static String finishString(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * The part of a layout node's set-up that stores a new composite key hash: remembers it and
     * hands it to the node through setter.
     */
    public static <T> void applyCompositeKeyHash(int hash, Composer composer, int key, Function2<? super T, ? super Integer, Unit> setter) {
        composer.updateRememberedValue(Integer.valueOf(hash));
        composer.apply(Integer.valueOf(key), setter);
    }
}
