/*
 * The piece job a stream session runs now.
 */
package app.pieces

interface PieceJob
