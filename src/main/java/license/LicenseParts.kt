package license

/** Items: the copyright notices (verbatim) and the texts of the licenses themselves (Apache, MPL, Boost). */
data class LicenseParts(val notices: List<String>, val licenseTexts: List<String>) {
    /** First line of the notices holding a "Copyright (c) YEAR" / "© YEAR" mark. */
    val copyright: String? =
        notices.asSequence()
            .flatMap { it.lineSequence() }
            .map { it.trim() }
            .firstOrNull { LicenseLoader.copyrightRegex.containsMatchIn(it) }
}
