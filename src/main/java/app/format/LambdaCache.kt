/*
 * The closing steps of the value classes' toString builders that FormatUtil starts: appending the
 * last fields and the closing parenthesis. It also holds the Compose step the dialog bodies take
 * before reading a remembered effect: close the node or group just emitted, open the effect's replace group
 * under its key and read the slot (the caller closes the group).
 */
package app.format

import androidx.compose.runtime.Composer

object LambdaCache {
    /** Appends the last value and the closing text, and returns the whole text. */
    @JvmStatic
    fun finishWithLong(value: Long, suffix: String, sb: StringBuilder): String {
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    /** Appends a value, a label, a second value and the next label. */
    @JvmStatic
    fun appendTwoInts(sb: StringBuilder, first: Int, label: String, second: Int, next: String) {
        sb.append(first)
        sb.append(label)
        sb.append(second)
        sb.append(next)
    }

    @JvmStatic
    fun appendInt2(sb: StringBuilder, first: Int, label: String, second: Int, next: String) {
        appendTwoInts(sb, first, label, second, next)
    }

    /** Appends a long value, a label and an int value. */
    @JvmStatic
    fun appendLongInt(sb: StringBuilder, first: Long, label: String, second: Int) {
        sb.append(first)
        sb.append(label)
        sb.append(second)
    }

    @JvmStatic
    fun appendLongThenInt(sb: StringBuilder, first: Long, label: String, second: Int) {
        appendLongInt(sb, first, label, second)
    }

    /** Starts with prefix and a text value, then the int's label, the int and the next label. */
    @JvmStatic
    fun startWithStringAndInt(value: Int, prefix: String, text: String?, label: String, next: String): StringBuilder {
        val sb = StringBuilder(prefix)
        sb.append(text)
        sb.append(label)
        sb.append(value)
        sb.append(next)
        return sb
    }

    /**
     * Ends the node just emitted when [endNode] is set, else the replace group open before it (the
     * compiled end(false)), starts the replace group [key] and returns the slot's remembered value
     * (Composer.Empty when nothing is stored yet).
     */
    @JvmStatic
    fun cachedValue(key: Int, composer: Composer, endNode: Boolean): Any? {
        if (endNode) composer.endNode() else composer.endReplaceGroup()
        composer.startReplaceGroup(key)
        return composer.rememberedValue()
    }
}
