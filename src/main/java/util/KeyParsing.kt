/*
 * Reads a torrent key as magnet links carry it: a v1 info hash written either as 40 hex digits or
 * as 32 base32 characters (RFC 4648 alphabet). parseKey gives the lowercase hex form the session
 * and the native session look torrents up by (ActionRouter kind 2).
 */
package util

private const val BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

/** The lowercase hex info hash of [key]; throws IllegalArgumentException for any other form. */
fun parseKey(key: String): String {
    val text = key.trim()
    if (text.length == 40 && text.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
        return text.lowercase()
    }
    require(text.length == 32) { "not an info hash: $key" }
    val out = java.io.ByteArrayOutputStream(20)
    var buffer = 0
    var bits = 0
    for (c in text.uppercase()) {
        val value = BASE32_ALPHABET.indexOf(c)
        require(value >= 0) { "not an info hash: $key" }
        buffer = (buffer shl 5) or value
        bits += 5
        if (bits >= 8) {
            bits -= 8
            out.write((buffer shr bits) and 0xFF)
        }
    }
    return out.toByteArray().joinToString("") { "%02x".format(it) }
}
