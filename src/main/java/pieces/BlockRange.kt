/*
 * The bytes one piece covers inside one file: where they start in the file and how many there are.
 * PieceMath.blockRange cuts them from a PieceLayout, and the resume check hands them to its
 * verifier, which reads exactly these bytes of the file.
 */
package pieces

data class BlockRange(
    val piece: Int,
    val offsetInFile: Long,
    val length: Int,
)
