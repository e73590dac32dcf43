/*
 * The key a file of the cache is measured and tracked under: its torrent folder and file name.
 * The stream session looks up walked and tracked sizes by it.
 */
package keys

fun cacheKey(folder: String, name: String): String = "$folder/$name"
