/*
 * The item list of WatchlistResponse: the backend sends each entry as {content, addedAt}; the list
 * keeps the content of each entry that decodes and leaves out the rest.
 */
package serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.tordelor.network.model.ContentItemResponse
import org.tordelor.network.model.WatchlistApiItem
import serializers.LenientListSerializer

object WatchlistItemsSerializer : KSerializer<List<ContentItemResponse>> {
    private val entries = object : LenientListSerializer<WatchlistApiItem>(WatchlistApiItem.serializer()) {}

    override val descriptor: SerialDescriptor = entries.descriptor

    override fun deserialize(decoder: Decoder): List<ContentItemResponse> =
        entries.deserialize(decoder).map { it.content }

    override fun serialize(encoder: Encoder, value: List<ContentItemResponse>) =
        entries.serialize(encoder, value.map { WatchlistApiItem(content = it) })
}
