/*
 * Stacks three layers in one Box: the shared WebView filling the area, a gold progress bar along
 * the top while a load runs, and an opaque error panel over both when pageError is set. The
 * composable keeps no state of its own. The caller decides when each layer shows through isLoading
 * and pageError. The Retry and Home buttons only report back through onClearError and onGoHome.
 */
package com.example.ui.components

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.ui.theme.GswsCyanAccent
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsNavySurface
import com.example.ui.theme.GswsOffWhite

/**
 * Hosts the shared WebView with a top progress bar and an error panel over it.
 */
@Composable
fun GswsWebView(
    webView: WebView,
    loadingProgress: Float,
    isLoading: Boolean,
    pageError: String?,
    onClearError: () -> Unit,
    onGoHome: () -> Unit
) {
    // Box draws later children on top, so this order matters: WebView, then progress bar, then
    // error panel. The error panel therefore hides both the page and the bar.
    Box(Modifier.fillMaxSize()) {
        // The one WebView is reused across tab switches, so detach it from any earlier parent
        AndroidView(
            factory = { _ -> webView.also { v -> (v.parent as? ViewGroup)?.removeView(v) } },
            modifier = Modifier.fillMaxSize().testTag("gsws_webview")
        )
        // loadingProgress is a 0..1 fraction; createConfiguredGswsWebView sends newProgress /
        // 100f, so engine progress 45 arrives as 0.45. The lambda form reads it when the bar
        // draws.
        if (isLoading) {
            LinearProgressIndicator(
                progress = { loadingProgress },
                modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter).testTag("webview_progress"),
                color = GswsGoldPrimary,
                trackColor = GswsNavySurface
            )
        }
        // The panel shows for any non-null pageError, even while isLoading is still true, because
        // it is not gated on loading.
        if (pageError != null) {
            // Opaque panel; the empty pointerInput keeps touches off the page below
            Column(
                Modifier.fillMaxSize().background(GswsNavyDark).pointerInput(Unit) {}
                    .padding(32.dp).testTag("webview_error"),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text("Page failed to load", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // Shows the error text as passed in; the factory sends the engine's description of
                // a main-frame failure.
                Text(pageError, color = GswsOffWhite, fontSize = 13.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(24.dp))
                Row {
                    // Retry only calls onClearError; nothing here reloads the page, so any reload
                    // is up to the caller.
                    Button(
                        onClick = onClearError,
                        colors = ButtonDefaults.buttonColors(containerColor = GswsGoldPrimary, contentColor = GswsNavyDark)
                    ) { Text("Retry", fontWeight = FontWeight.Bold) }
                    Spacer(Modifier.width(12.dp))
                    // Home only calls onGoHome; navigation is left to the caller.
                    OutlinedButton(
                        onClick = onGoHome,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = GswsCyanAccent)
                    ) { Text("Home") }
                }
            }
        }
    }
}
