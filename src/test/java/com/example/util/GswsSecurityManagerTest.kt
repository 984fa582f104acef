/*
 * Plain JVM tests of GswsSecurityManager's two URL checks, needing no Android runtime. Each
 * assertion passes the URL as its message, so a failing case names itself. The trust check accepts
 * https on portal hosts and their subdomains regardless of letter case, and refuses other schemes,
 * look-alike hosts, user info, spaces and a missing host. The certificate check trims input and
 * accepts only the verify route.
 */
package com.example.util

import com.example.model.GswsTab
import com.example.util.GswsSecurityManager.isTrustedGswsUrl
import com.example.util.GswsSecurityManager.validateAndExtractCertificateUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GswsSecurityManagerTest {
    @Test
    fun trustsOnlyHttpsOnPortalHostsAndSubdomains() {
        listOf("https://portal.example/", "HTTPS://Apply.Portal.Example/form", "https://research-portal.example/x")
            .forEach { assertTrue(it, isTrustedGswsUrl(it)) }
        listOf(
            "http://portal.example/", "javascript:alert(1)", "file:///sdcard/portal.example", "not a url",
            "https://portal.example/a b", "https:///path", "https://evilportal.example/",
            "https://portal.example.evil.com/", "https://portal.example@evil.com/"
        ).forEach { assertFalse(it, isTrustedGswsUrl(it)) }
    }

    @Test
    fun extractsTrimmedCertificateUrlOnlyUnderVerifyRoute() {
        val v = GswsTab.VERIFY_CERTIFICATE_URL
        // Surrounding spaces and the trailing newline are trimmed from the returned URL.
        assertEquals("$v/ABC123", validateAndExtractCertificateUrl("  $v/ABC123\n"))
        // The bare route and the route with a query string come back unchanged.
        listOf(v, "$v?id=9").forEach { assertEquals(it, validateAndExtractCertificateUrl(it)) }
        // A route followed by extra characters without a slash is refused, as are http, a space in
        // the path, another host and a blank string.
        listOf("${v}X/1", "https://portal.example/intern", "http://portal.example/verify/1", "$v/a b", "https://evil.com/verify/1", " ")
            .forEach { assertNull(it, validateAndExtractCertificateUrl(it)) }
    }
}
