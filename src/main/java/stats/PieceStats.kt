/*
 * Piece statistics a stream session may be given (null when none are kept).
 */
package stats

interface PieceStats
