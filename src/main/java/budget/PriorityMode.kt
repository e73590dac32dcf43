/*
 * The priority TorrentSession.applyPriorities sets on the pieces ahead of the reader: Ignore while
 * the growth brake is engaged, Default once it lets go.
 */
package budget

enum class PriorityMode {
    Ignore,
    Default,
}
