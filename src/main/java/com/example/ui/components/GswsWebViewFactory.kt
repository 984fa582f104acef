package com.example.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// Exposed to pages as window.GswsAndroid; calls arrive off the main thread, so they are posted.
class GswsJsBridge(private val onQrScannerRequested: () -> Unit) {
    @JavascriptInterface
    fun openQrScanner() {
        Handler(Looper.getMainLooper()).post { onQrScannerRequested() }
    }
}

// Builds the shared WebView and forwards its engine events to the callbacks.
fun createConfiguredGswsWebView(
    context: Context,
    onPageLoadSuccess: () -> Unit,
    onPageLoadProgress: (Float) -> Unit,
    onPageLoadStarted: () -> Unit,
    onPageError: (String) -> Unit,
    getIntendedDestination: () -> String?,
    clearIntendedDestination: () -> Unit,
    onFileChooserRequested: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean,
    onQrScannerRequested: () -> Unit,
    onDownloadRequested: (String, String) -> Unit
): WebView = WebView(context).apply {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true

    webViewClient = object : WebViewClient() {
        // Set by a main-frame error and reset when the next load starts.
        private var failed = false

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            failed = false
            onPageLoadStarted()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
            // Sub-resource errors do not fail the page.
            if (request.isForMainFrame) {
                failed = true
                onPageError(error.description.toString())
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            if (!failed) onPageLoadSuccess()
            // Followed once: cleared on arrival or just before loading it. Login pages are left
            // alone so the user can sign in first.
            val target = getIntendedDestination() ?: return
            if (url == target) {
                clearIntendedDestination()
            } else if (url?.contains("/login") != true) {
                clearIntendedDestination()
                view?.loadUrl(target)
            }
        }
    }

    webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            onPageLoadProgress(newProgress / 100f)
        }

        override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>, params: FileChooserParams) =
            onFileChooserRequested(callback, params)
    }

    setDownloadListener { url, _, _, mimeType, _ -> onDownloadRequested(url, mimeType) }
    addJavascriptInterface(GswsJsBridge(onQrScannerRequested), "GswsAndroid")
}
