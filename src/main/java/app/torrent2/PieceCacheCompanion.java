/*
 * The empty companion object of PieceCache (its static Companion field); it holds no members.
 */
package app.torrent2;

public final class PieceCacheCompanion {
}
