/*
 * The key of an option in a selection row (a track or a source variant, kind 1): the option's
 * key string. OneArgLambda (kind 2) keys the row's lazy items with it and compares it with the
 * selected key.
 */
package playback

class TrackKeyLambda(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = optionKey(p1)

    companion object {
        /** A Pair's first part, a map entry's key, or the option's text. */
        fun optionKey(option: Any?): String = when (option) {
            is Pair<*, *> -> option.first.toString()
            is Map.Entry<*, *> -> option.key.toString()
            else -> option.toString()
        }

        /** What the row shows for an option: a Pair's second part, an entry's value, or its text. */
        fun optionLabel(option: Any?): String = when (option) {
            is Pair<*, *> -> option.second.toString()
            is Map.Entry<*, *> -> option.value.toString()
            else -> option.toString()
        }
    }
}
