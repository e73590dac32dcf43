/*
 * Names an array of a primitive by appending "Array" to the element's serial name.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor

internal class PrimitiveArrayDescriptor(primitive: SerialDescriptor) :
    BufferCeiling(primitive) {
    override val serialName: String = primitive.serialName + "Array"
}
