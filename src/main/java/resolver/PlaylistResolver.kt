/*
 * Resolves a stream's HLS playlist to the address the player opens. A master playlist lists its
 * variants (#EXT-X-STREAM-INF with BANDWIDTH and RESOLUTION, the address on the next line); the
 * tallest variant within the options' height wins, the higher bandwidth among equals, and the
 * smallest one when none fits. A playlist without variants is played as it is. The variant
 * played before stays while the playlist still lists it. The prefetch job's last kind runs it.
 */
package resolver

import java.net.URI
import streaming.StreamQuery

class PlaylistResolver(
    /** Loads a playlist's text from its address. */
    val load: suspend (String) -> String,
) {
    /** One variant of a master playlist. */
    class Variant(val url: String, val bandwidth: Long, val height: Int)

    companion object {
        @JvmStatic
        suspend fun resolve(resolver: PlaylistResolver, query: StreamQuery, options: ResolveOptions, previous: String?): String {
            val variants = variants(query.url, resolver.load(query.url))
            if (variants.isEmpty()) return query.url
            if (previous != null && variants.any { it.url == previous }) return previous
            val fitting = variants.filter { options.maxHeight <= 0 || it.height <= options.maxHeight }
            val chosen =
                if (fitting.isEmpty()) variants.minWith(compareBy<Variant> { it.height }.thenBy { it.bandwidth })
                else fitting.maxWith(compareBy<Variant> { it.height }.thenBy { it.bandwidth })
            return chosen.url
        }

        /** The variants [text] lists, their addresses resolved against [base]. */
        @JvmStatic
        fun variants(base: String, text: String): List<Variant> {
            val variants = ArrayList<Variant>()
            var info: String? = null
            for (raw in text.lineSequence()) {
                val line = raw.trim()
                when {
                    line.startsWith("#EXT-X-STREAM-INF:") -> info = line.substringAfter(':')
                    line.isEmpty() || line.startsWith("#") -> Unit
                    info != null -> {
                        val attrs = info
                        val bandwidth = attribute(attrs, "BANDWIDTH")?.toLongOrNull() ?: 0L
                        val height = attribute(attrs, "RESOLUTION")?.substringAfter('x', "")?.toIntOrNull() ?: 0
                        variants.add(Variant(URI(base).resolve(line).toString(), bandwidth, height))
                        info = null
                    }
                }
            }
            return variants
        }

        // An attribute's value in an attribute list such as BANDWIDTH=1280000,RESOLUTION=1280x720.
        private fun attribute(list: String, name: String): String? =
            Regex("(?:^|,)$name=(\"[^\"]*\"|[^,]*)").find(list)?.groupValues?.get(1)?.trim('"')
    }
}
