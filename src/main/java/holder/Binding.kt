/*
 * The binding of a stream session to its purpose. TorrentSession holds one.
 */
package holder

interface Binding {
    /** What the purpose is bound to now; a stream session's binding holds its HandleRef. */
    val value: Any?
}
