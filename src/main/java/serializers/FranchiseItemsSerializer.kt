/*
 * The item list of FranchiseResponse, read leniently: elements that don't decode are left out.
 */
package serializers

import kotlinx.serialization.builtins.serializer

object FranchiseItemsSerializer : LenientListSerializer<String>(String.serializer())
