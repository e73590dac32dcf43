/*
 * The update's source check: only https URLs on the allowed hosts (or on a trusted manifest's host),
 * with a canonical authority and no ".." segment, may be fetched.
 */
package app.manifest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * HostPolicy is built with no arguments, so every case runs against its default host list. The
 * second argument of isAllowedSource lists manifest URLs whose hosts may also be admitted.
 */
class HostPolicyTest {
    private val policy = HostPolicy()

    @Test
    fun allowsHttpsOnAllowedHostsOnly() {
        // Each refused case changes one part of the accepted URL: the scheme, the host, an
        // explicit port 8443, a user@ prefix, a ".." segment, or a bare root path with no file.
        assertTrue(policy.isAllowedSource("https://cdn.updates.example/tv/app.apk", emptyList()))
        assertFalse(policy.isAllowedSource("http://cdn.updates.example/tv/app.apk", emptyList()))
        assertFalse(policy.isAllowedSource("https://other.example/tv/app.apk", emptyList()))
        assertFalse(policy.isAllowedSource("https://cdn.updates.example:8443/tv/app.apk", emptyList()))
        assertFalse(policy.isAllowedSource("https://user@cdn.updates.example/tv/app.apk", emptyList()))
        assertFalse(policy.isAllowedSource("https://cdn.updates.example/tv/../app.apk", emptyList()))
        assertFalse(policy.isAllowedSource("https://cdn.updates.example/", emptyList()))
    }

    @Test
    fun trustsTheHostOfAManifestRedirect() {
        // Listing mirror.example through manifest.json admits its apk, while the same host listed
        // through app.json does not.
        val redirects = listOf("https://mirror.example/tv/manifest.json")
        assertTrue(policy.isAllowedSource("https://mirror.example/tv/app.apk", redirects))
        assertFalse(policy.isAllowedSource("https://mirror.example/tv/app.apk", listOf("https://mirror.example/tv/app.json")))
    }

    @Test
    fun resolvesRelativeUrlsOnTheSameOrAnAllowedHost() {
        // A relative name resolves against the manifest's directory, so app.apk lands in /tv/. An
        // absolute URL passes only on an allowed host, and a reference containing a space gives
        // null.
        assertEquals("https://mirror.example/tv/app.apk", policy.resolveAllowedUrl("https://mirror.example/tv/manifest.json", "app.apk"))
        assertEquals("https://downloads.example/a.apk", policy.resolveAllowedUrl("https://mirror.example/tv/manifest.json", "https://downloads.example/a.apk"))
        assertNull(policy.resolveAllowedUrl("https://mirror.example/tv/manifest.json", "https://other.example/a.apk"))
        assertNull(policy.resolveAllowedUrl("https://mirror.example/tv/manifest.json", "a b.apk"))
    }

    @Test
    fun refusesHostsThatAreNotPublicDomains() {
        // Single-label names, .local names and names with uppercase letters are refused, so
        // callers must lowercase hosts first. A punycode top-level label is accepted.
        assertFalse(HostValidator.isPublicDomain("printer.local"))
        assertFalse(HostValidator.isPublicDomain("localhost"))
        assertFalse(HostValidator.isPublicDomain("Upper.example"))
        assertTrue(HostValidator.isPublicDomain("shop.xn--p1ai"))
    }
}
