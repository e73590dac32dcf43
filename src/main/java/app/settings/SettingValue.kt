/*
 * One user setting a stream session reads (cache size, buffer size).
 */
package app.settings

interface SettingValue
