/*
 * The JSON reader SwitchingCollector uses for the stored update state (the backup manifest URL
 * list); instance() hands out the one shared, lenient-free Json.
 */
package app.settings

import kotlinx.serialization.json.Json

object UpdateStateFormat {
    private val json: Json = Json

    fun instance(): Json = json
}
