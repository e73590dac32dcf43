/*
 * The platform a release manifest is built for. ManifestVerifier matches the payload's "platform"
 * string against platformName; TvUpdateConfig expects ANDROID_TV.
 */
package app.manifest

enum class Platform2(val platformName: String) {
    ANDROID_TV("android-tv"),
}
