/*
 * Pure string checks that HostPolicy applies to raw input and to parsed hosts and paths; the
 * object holds no state.
 */
package app.manifest

/**
 * Contrôles de caractères, de segments de chemin et de domaine public
 * utilisés par [HostPolicy].
 */
object HostValidator {
    // Caractères interdits : contrôles, espace, DEL, backslash, `#`.
    fun hasIllegalChar(value: String): Boolean = value.any { c ->
        c.code <= 0x20 || c.code == 0x7f || c == '\\' || c == '#'
    }

    /**
     * Matches whole segments only: "a/../b" gives true, "a/..b" gives false.
     */
    fun hasDotDotSegment(value: String): Boolean =
        value.split('/').any { it == ".." }

    fun isLowerAlnum(c: Char): Boolean =
        (c in 'a'..'z') || (c in '0'..'9')

    /**
     * Accepts only lowercase letter-digit-hyphen hostnames with at least two labels. Each label is
     * 1 to 63 characters and neither starts nor ends with '-', and the whole host is at most 253
     * characters.
     */
    fun isPublicDomain(host: String): Boolean {
        if (host.isEmpty() || host.length > 253 || host.startsWith('.') || host.endsWith('.')) return false
        val labels = host.split('.')
        if (labels.size < 2) return false

        for (label in labels) {
            if (label.isEmpty() || label.length > 63) return false
            val first = label.first()
            val last = label.last()
            if (!isLowerAlnum(first) || !isLowerAlnum(last)) return false
            for (c in label) {
                val ok = isLowerAlnum(c) || c == '-'
                if (!ok) return false
            }
        }

        val tld = labels.last()
        // The last label must be two or more letters or an xn-- label, and local and localhost are
        // excluded; "example.com" passes, "host.c0m" fails.
        val hasLetter = tld.length >= 2 && tld.all { it in 'a'..'z' }
        val isPrefixedTld = tld.startsWith("xn--") && tld.length > 4
        if (!hasLetter && !isPrefixedTld) return false
        if (tld == "local" || tld == "localhost") return false
        return true
    }
}
