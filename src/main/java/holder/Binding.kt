/*
 * The binding of a stream session to its purpose. TorrentSession holds one.
 */
package holder

interface Binding
