/*
 * Describes an inline class as a one-element descriptor built on FailureReason. It is flagged
 * inline and compares by names and element kinds.
 */
package app.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(ExperimentalSerializationApi::class)
internal class InlineDescriptor(
    serialName: String,
    generatedSerializer: CeilingState
) : FailureReason(serialName, generatedSerializer, 1) {
    override val isInline: Boolean = true

    /**
     * Equal only to another InlineDescriptor with the same serial name, type parameters and
     * element count, where each element pair matches by serial name and kind; element descriptors
     * are compared by those two fields rather than by full equality.
     */
    override fun equals(other: Any?): Boolean =
        this === other ||
                (other is SerialDescriptor &&
                        serialName == other.serialName &&
                        other is InlineDescriptor &&
                        other.isInline &&
                        typeParams.contentEquals(other.typeParams) &&
                        elementsCount == other.elementsCount &&
                        (0 until elementsCount).all {
                            getElementDescriptor(it).serialName == other.getElementDescriptor(it).serialName &&
                                    getElementDescriptor(it).kind == other.getElementDescriptor(it).kind
                        })

    /**
     * Built from the parent hash, and Int overflow simply wraps.
     */
    override fun hashCode(): Int =
        super.hashCode() * 31
}
