/*
 * One bundled component as assets/licenses/catalog.json and runtime.json list it: its id (also the
 * last part of the licence route), the title and version shown in the list, the licence name, the
 * asset files of its notices and licence texts (relative to licenses/), and an optional source
 * link (empty when it has none). LicenseLoader reads these; the licences screens show them.
 */
package license

data class LicenseComponent(
    val id: String,
    val title: String,
    val version: String,
    val license: String,
    val texts: List<String>,
    val source: String,
)
