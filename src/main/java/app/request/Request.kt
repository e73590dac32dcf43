/*
 * Models one HTTP request as its url, method, headers, optional body and a tag map keyed by class.
 * newBuilder copies these into a TorrentCacheDao builder, and toString renders a compact one-line
 * summary.
 */
package app.request

import app.data.watch.TorrentCacheDao

class Request internal constructor(
  val url: HttpUrl,
  val method: String,
  val headers: Headers,
  val body: RequestBody?,
  internal val tags: Map<Class<*>, Any?>
) {

  var extra: McbProgress? = null

  fun newBuilder(): TorrentCacheDao {
      var builder = TorrentCacheDao(0)
      builder.tags = LinkedHashMap<Class<*>, Any>()
      builder.url = this.url
      builder.method = this.method
      builder.body = this.body
      // Copies the tags into a new mutable map, so edits made through the builder leave this
      // request's tags unchanged.
      builder.tags = if (tags.isEmpty()) LinkedHashMap() else tags.toMutableMap()
      builder.headers = this.headers.newBuilder()

      return builder
   }

  override fun toString(): String = buildString {
      append("Request{method=")
      append(method)
      append(", url=")
      append(url)

      // Headers are listed only when present, as name:value pairs separated by commas, e.g.
      // headers=[A:1, B:2].
      if (headers.size != 0) {
        append(", headers=[")
        for ((index, pair) in headers.withIndex()) {
            val (name, value) = pair
            if (index > 0) {
                append(", ")
            }
            append(name)
            append(':')
            append(value)
        }
        append(']')
      }

      if (tags.isNotEmpty()) {
        append(", tags=")
        append(tags)
      }

      append('}')
  }
}
