/*
 * Where the app looks for its updates and whom it believes: the manifest URL, the hosts a manifest
 * and its APK may come from, and the Ed25519 public keys a manifest's signature must match. Each is
 * a setting (strings_update.xml) that a system property overrides, as tordelor.api.baseUrl does for
 * the backend, so a run here points the app at the update server stand-in. No key ships in the
 * settings, so until one is set every manifest is refused (ManifestVerifier's NO_PUBLIC_KEYS).
 * UpdateInstallerGraph builds the installer's TvUpdateConfig, HostPolicy and ManifestVerifier from
 * these; every check on a manifest stays as it is.
 */
package app.install

import android.content.Context
import java.util.Base64
import org.tordelor.tv.R

class UpdateServerSettings(context: Context) {

    val manifestUrl: String =
        System.getProperty(MANIFEST_URL_PROPERTY) ?: context.getString(R.string.update_manifest_url)

    /** Host names, comma-separated in the setting; HostPolicy still takes only public domains. */
    val allowedHosts: Set<String> =
        items(System.getProperty(HOSTS_PROPERTY) ?: context.getString(R.string.update_allowed_hosts)).toSet()

    /** 32-byte Ed25519 keys, each base64 and comma-separated in the setting. */
    val publicKeys: List<ByteArray> =
        items(System.getProperty(PUBLIC_KEYS_PROPERTY) ?: context.getString(R.string.update_public_keys))
            .map { Base64.getDecoder().decode(it) }

    private fun items(value: String): List<String> = value.split(',').map { it.trim() }.filter { it.isNotEmpty() }

    companion object {
        const val MANIFEST_URL_PROPERTY = "tordelor.update.manifestUrl"
        const val HOSTS_PROPERTY = "tordelor.update.hosts"
        const val PUBLIC_KEYS_PROPERTY = "tordelor.update.publicKeys"
    }
}
