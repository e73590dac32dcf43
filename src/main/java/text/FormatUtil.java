/*
 * The small text builders that the value classes' toString methods share. Each call writes a fixed
 * label, a value and the next label, in the form Kotlin data classes print: Name(field=value, ...).
 * A caller starts the text with one of the start/open/builder methods, appends further fields
 * directly or through the append methods, and closes it itself (or through LambdaCache).
 */
package text;

public final class FormatUtil {
    private FormatUtil() {
    }

    /** Starts a builder with prefix, value and the next label. */
    public static StringBuilder startBuilder(long value, String prefix, String next) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(next);
        return sb;
    }

    public static StringBuilder startWithLong(long value, String prefix, String next) {
        return startBuilder(value, prefix, next);
    }

    public static StringBuilder openWithLong(long value, String prefix, String next) {
        return startBuilder(value, prefix, next);
    }

    public static StringBuilder builderWithLong(long value, String prefix, String next) {
        return startBuilder(value, prefix, next);
    }

    /** Starts a builder with prefix, first value, middle label, second value and the next label. */
    public static StringBuilder startWithTwoInts(long first, long second, String prefix, String middle, String next) {
        StringBuilder sb = startBuilder(first, prefix, middle);
        sb.append(second);
        sb.append(next);
        return sb;
    }

    public static StringBuilder builderWithTwoInts(long first, long second, String prefix, String middle, String next) {
        return startWithTwoInts(first, second, prefix, middle, next);
    }

    public static StringBuilder openWithInts(long first, long second, String prefix, String middle, String next) {
        return startWithTwoInts(first, second, prefix, middle, next);
    }

    /** The whole text of a one-field value: prefix, value, suffix. */
    public static String format(long value, String prefix, String suffix) {
        return startBuilder(value, prefix, suffix).toString();
    }

    /** The whole text of a two-field value. */
    public static String format(long first, long second, String prefix, String middle, String suffix) {
        return startWithTwoInts(first, second, prefix, middle, suffix).toString();
    }

    public static String formatTwoInts(long first, long second, String prefix, String middle, String suffix) {
        return format(first, second, prefix, middle, suffix);
    }

    public static String formatPair(long first, long second, String prefix, String middle, String suffix) {
        return format(first, second, prefix, middle, suffix);
    }

    public static String concat(long first, long second, String prefix, String middle, String suffix) {
        return format(first, second, prefix, middle, suffix);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Appends a label, a value and the next label. */
    public static void appendField(StringBuilder sb, String label, long value, String next) {
        sb.append(label);
        sb.append(value);
        sb.append(next);
    }

    public static void appendLong(StringBuilder sb, String label, long value, String next) {
        appendField(sb, label, value, next);
    }

    public static void appendLongBetween(StringBuilder sb, String label, long value, String next) {
        appendField(sb, label, value, next);
    }

    public static void appendLabeledLong(StringBuilder sb, String label, long value, String next) {
        appendField(sb, label, value, next);
    }

    public static void appendLabeled(StringBuilder sb, String label, long value, String next) {
        appendField(sb, label, value, next);
    }
}
