/*
 * Two values with a small integer tag between them. A TorrentSession's action switch (case 0)
 * returns one: the file's wanted pieces, the tag 5, and the pieces its bitmap has.
 */
package common

data class TaggedPair<A, B>(val first: A, val tag: Int, val second: B)
