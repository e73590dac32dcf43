/*
 * An override of a stream session's policy: when the current one is enabled, its value decides
 * whether restricted pieces are requested (TorrentSession.requestMissingPrefetch).
 */
package policy

interface PolicyOverrides {
    fun current(): Override

    data class Override(val enabled: Boolean, val value: Boolean)
}
