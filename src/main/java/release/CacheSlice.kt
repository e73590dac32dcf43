/*
 * The slice of a stream session's cache that the last release pass cut, as stateReport prints it
 * beside the session: label is its one-line summary.
 */
package release

class CacheSlice(val label: String)
