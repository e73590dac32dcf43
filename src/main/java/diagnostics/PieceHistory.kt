/*
 * The history of a stream session's pieces, when it is kept.
 */
package diagnostics

interface PieceHistory
