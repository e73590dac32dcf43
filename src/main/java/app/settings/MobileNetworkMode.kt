/*
 * What the app may do over a mobile network. Stored by name under PreferenceKeys.mobileNetworkMode.
 */
package app.settings

enum class MobileNetworkMode {
    ALLOW,
    WARN,
    BLOCK,
}
