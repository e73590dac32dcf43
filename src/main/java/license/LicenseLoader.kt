package license

import android.content.Context
import org.json.JSONObject
import kotlin.comparisons.compareBy

/**
 * Reads the bundled license catalogs (catalog.json and runtime.json) from assets/licenses/.
 * The texts of a component are asset files in the same folder.
 */
object LicenseLoader {

    // "Copyright (c) 2012-2022" or "© 1998".
    val copyrightRegex = Regex("(?i)(copyright|\u00a9)\\s*(\\(c\\)\\s*)?\\d{4}")

    /** A source link is shown for components that have one and are FFmpeg or under an MPL license. */
    fun needsSourceNotice(component: LicenseComponent): Boolean =
        component.source.isNotEmpty() &&
            (component.id == "ffmpeg" || component.license.contains("MPL"))

    /** All components of both catalogs, sorted case-insensitively by id. */
    fun loadComponents(context: Context): List<LicenseComponent> =
        listOf("catalog.json", "runtime.json").flatMap { asset ->
            val array = context.assets.open("licenses/$asset").bufferedReader().use { it.readText() }
                .let { JSONObject(it).getJSONArray("components") }
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                // getString and getJSONArray throw JSONException when a key is missing, so one bad
                // entry aborts the whole load. Only source is optional. optString gives an empty
                // string for it, which needsSourceNotice treats as having no link.
                val texts = o.getJSONArray("texts")
                LicenseComponent(
                    o.getString("id"),
                    o.getString("title"),
                    o.getString("version"),
                    o.getString("license"),
                    (0 until texts.length()).map { texts.getString(it) },
                    o.optString("source"),
                )
            }
        }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.id })

    /**
     * Splits the texts of one component into notices and license texts. A text is a license
     * text when it opens with the Apache, MPL 2.0 or Boost license heading.
     */
    fun splitLicenses(context: Context, component: LicenseComponent): LicenseParts {
        // Each entry of texts is a file name relative to licenses/, and every file is read before
        // any text is sorted.
        val full = component.texts.map { file ->
            context.assets.open("licenses/$file").bufferedReader().use { it.readText() }
        }
        val notices = mutableListOf<String>()
        val licenses = mutableListOf<String>()
        for (text in full) {
            val t = text.trimStart()
            // Apache needs both its heading and the terms line, while MPL 2.0 and Boost match on
            // the heading alone. Leading whitespace is ignored, so a license quoted after other
            // text stays a notice.
            if ((t.startsWith("Apache License") &&
                    "TERMS AND CONDITIONS FOR USE, REPRODUCTION, AND DISTRIBUTION" in text) ||
                t.startsWith("Mozilla Public License Version 2.0") ||
                t.startsWith("Boost Software License - Version 1.0")
            ) licenses += text else notices += text
        }
        return LicenseParts(notices, licenses)
    }
}
