/*
 * The item list of WatchHistoryResponse (watch progress and history): each entry that decodes as a
 * ContinueWatchingApiItem is kept, the rest are left out.
 */
package serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.tordelor.network.model.ContinueWatchingApiItem
import serializers.LenientListSerializer

object WatchHistoryItemsSerializer : KSerializer<List<Any>> {
    private val entries = object : LenientListSerializer<ContinueWatchingApiItem>(ContinueWatchingApiItem.serializer()) {}

    override val descriptor: SerialDescriptor = entries.descriptor

    override fun deserialize(decoder: Decoder): List<Any> = entries.deserialize(decoder)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: List<Any>) =
        entries.serialize(encoder, value as List<ContinueWatchingApiItem>)
}
