/*
 * Provides two offline indicators: a full-screen message with a Retry button, and a one-line red
 * strip showing a caller-supplied message. Neither checks connectivity; Retry only calls
 * onRetryClick, and when either appears is up to the caller.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.GswsError
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsOffWhite

/**
 * Full-screen fallback shown when the app starts without a connection.
 */
@Composable
fun GswsOfflineScreen(onRetryClick: () -> Unit) {
    // The column fills the screen and centers its children both ways, so icon, texts and button
    // form one block in the middle, inside 32dp padding.
    Column(
        Modifier.fillMaxSize().background(GswsNavyDark).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // "No connection" is the icon's accessibility description, so screen readers announce it.
        Icon(Icons.Default.WifiOff, "No connection", Modifier.size(72.dp), tint = GswsGoldPrimary)
        Spacer(Modifier.height(20.dp))
        Text("No Internet Connection", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // TextAlign.Center centers each wrapped line; the column only centers the Text as a whole.
        Text(
            "Check your Wi-Fi or mobile data, then try again.",
            color = GswsOffWhite, fontSize = 13.sp, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onRetryClick,
            modifier = Modifier.testTag("offline_retry"),
            colors = ButtonDefaults.buttonColors(containerColor = GswsGoldPrimary, contentColor = GswsNavyDark)
        ) { Text("Retry", fontWeight = FontWeight.Bold) }
    }
}

/**
 * Thin full-width warning strip shown under the top bar while offline.
 */
@Composable
fun OfflineStatusBar(message: String) {
    // Padding comes after the background, so the red fill covers the padded area too; 0.85 alpha
    // lets a little of what is behind show through.
    Text(
        text = message,
        modifier = Modifier
            .fillMaxWidth()
            .background(GswsError.copy(alpha = 0.85f))
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .testTag("offline_status_bar"),
        color = Color.White,
        fontSize = 11.sp,
        textAlign = TextAlign.Center
    )
}
