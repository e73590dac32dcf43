/*
 * The store of a stream session's pieces.
 */
package app.pieces

interface PieceStore
