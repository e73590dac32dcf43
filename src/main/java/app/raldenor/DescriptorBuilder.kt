/*
 * Collects named child descriptors for one serial name into parallel lists, where index i of each
 * list describes element i; addElement is the only path here that keeps all lists the same length.
 */
package app.raldenor

import kotlinx.serialization.descriptors.SerialDescriptor

public class DescriptorBuilder(public val serialName: String) {
    public val elementNames: MutableList<String> = ArrayList()
    public val elementNameSet: MutableSet<String> = HashSet()

    public val elementDescriptors: MutableList<SerialDescriptor> = ArrayList()
    public val elementAnnotations: MutableList<List<Annotation>> = ArrayList()
    public val elementOptional: MutableList<Boolean> = ArrayList()

    public fun addElement(elementName: String, descriptor: SerialDescriptor) {
        // A duplicate name fails here with IllegalArgumentException before any list is touched, so
        // the lists stay aligned.
        require(elementNameSet.add(elementName)) { "Element with name '$elementName' is already registered in $serialName" }
        elementNames += elementName
        elementDescriptors += descriptor
        elementAnnotations += emptyList()
        elementOptional += false
    }
}
