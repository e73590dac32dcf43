/*
 * The item list of catalogue answers (ContentListResponse, PaginatedContentResponse): each title
 * stays a JSON object, mapped to a ContentItemResponse by the caller; anything that is not an
 * object is left out.
 */
package serializers

import kotlinx.serialization.json.JsonObject

object ContentItemsSerializer : LenientListSerializer<JsonObject>(JsonObject.serializer())
