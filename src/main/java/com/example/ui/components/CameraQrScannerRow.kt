/*
 * Defines two composable lambdas held as values: one that draws nothing, and one that lays out a
 * fixed row with a circular gold QR badge, a title above a dimmer subtitle, and a trailing
 * chevron. Nothing is passed in, so the text, sizes and colours are constant.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.GswsGoldLight
import com.example.ui.theme.GswsGoldPrimary

/**
 * Draws nothing, so it can fill a required composable slot that should stay empty.
 */
internal val emptyContent: @Composable () -> Unit = {
}

internal val cameraQrScannerRow: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clip comes before background so the translucent gold fill is painted as a circle; the
        // 22dp icon leaves a 9dp margin on each side inside the 40dp badge.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(GswsGoldPrimary.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Default.QrCodeScanner,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = GswsGoldPrimary
            )
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f), from the Row scope, gives this column all the width left after the badge,
        // spacer and chevron, which pushes the chevron to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Camera QR Scanner",
                color = GswsGoldLight,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "Scan GSWS certificate QR code with camera",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 11.sp
            )
        }
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            tint = GswsGoldLight
        )
    }
}
