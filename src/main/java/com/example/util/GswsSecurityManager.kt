package com.example.util

import com.example.model.GswsTab
import com.example.ui.GswsViewModel
import java.net.URI

/**
 * Trusted URLs: https on the portal host, its subdomains, or the research-portal host.
 */
object GswsSecurityManager {
    private val portalHost = URI(GswsTab.BASE_URL).host.lowercase()
    private val researchHost = URI(GswsViewModel.APP_DOWNLOAD_URL).host.lowercase()

    fun isTrustedGswsUrl(url: String): Boolean {
        // Malformed text is untrusted. User info is skipped: portal.example@evil.com is evil.com.
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        if (!"https".equals(uri.scheme, ignoreCase = true)) return false
        val host = uri.host?.lowercase() ?: return false
        // The "." prefix keeps look-alikes such as evilportal.example out.
        return host == portalHost || host.endsWith(".$portalHost") || host == researchHost
    }

    // The trimmed scan when it is a trusted URL at or below the verify route, else null.
    fun validateAndExtractCertificateUrl(contents: String): String? {
        val url = contents.trim()
        val base = GswsTab.VERIFY_CERTIFICATE_URL
        val underVerify = url == base || url.startsWith("$base/") || url.startsWith("$base?")
        return if (underVerify && isTrustedGswsUrl(url)) url else null
    }
}
