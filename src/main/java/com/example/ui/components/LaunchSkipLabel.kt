/*
 * A fixed gold, semibold "Skip ›" label stored as a composable lambda value.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.GswsGoldPrimary

/**
 * The padding is part of the Text itself, so it enlarges the label's own bounds by 14dp on each
 * side and 6dp above and below.
 */
internal val launchSkipLabel: @Composable () -> Unit = {
    Text(
        text = "Skip ›",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
        color = GswsGoldPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}
