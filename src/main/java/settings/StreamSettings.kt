/*
 * The stream settings a stream session is built with. TorrentSession holds one.
 */
package settings

interface StreamSettings
