/*
 * Acts as OkHttp's Dns hook for image loads. Any exception from either system lookup is swallowed,
 * so only an exception from the final direct lookup reaches the caller.
 */
package org.tordelor.tv

import java.net.InetAddress
import okhttp3.Dns

// Retries the system resolver once after a short pause, then falls back to a direct lookup.
internal class DnsResolver : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        try {
            return Dns.SYSTEM.lookup(hostname)
        } catch (e: Exception) {
            Thread.sleep(100)
            return try {
                Dns.SYSTEM.lookup(hostname)
            } catch (e: Exception) {
                InetAddress.getAllByName(hostname).toList()
            }
        }
    }
}
