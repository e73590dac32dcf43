/*
 * What ManifestParser.parseManifest reads out of a manifest file: the metadata block and the
 * bits of the integrity block.
 */
package app.storage2

import java.util.BitSet

internal class VariantHolder(
    val metadata: ByteArray,
    val holder: BitSet,
)
