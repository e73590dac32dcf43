/*
 * Every route field is optional: the three fields default to null and revision defaults to zero.
 */
package app.torrent2

import android.net.Network

data class PhoneDownloadRoute(
  val network: Network? = null,
  val kind: NetworkType? = null,
  val blocked: Boolean? = null,
  val revision: Long = 0,
)
