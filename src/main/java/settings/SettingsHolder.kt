/*
 * The holder of the settings a stream session reads. TorrentSession holds one.
 */
package settings

interface SettingsHolder
