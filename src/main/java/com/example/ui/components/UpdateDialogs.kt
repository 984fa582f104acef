/*
 * Provides two update prompts built on AlertDialog, both using a private gold confirm button
 * tagged update_now. The forced prompt has no dismiss button and ignores back presses and outside
 * taps, so only the confirm action responds. In the optional prompt, "Later", back and outside
 * taps all run onDismiss. Neither dialog tracks whether it is visible, so the caller must stop
 * composing it to hide it.
 */
package com.example.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.DialogProperties
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsOffWhite

/**
 * Blocking update prompt: back press and outside taps are ignored.
 */
@Composable
fun ForcedUpdateDialog(message: String, onUpdateClick: () -> Unit) {
    // The empty onDismissRequest and the DialogProperties work together; with either one missing,
    // back or an outside tap could still dismiss. ComponentsTest presses back and expects the
    // activity to keep running with the message still shown.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = { UpdateButton("Update Now", onUpdateClick) },
        title = { Text("Update Required", fontWeight = FontWeight.Bold) },
        text = { Text(message) },
        containerColor = GswsNavyDark,
        titleContentColor = Color.White,
        textContentColor = GswsOffWhite,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}

/**
 * Optional update prompt; "Later", back and outside taps all call onDismiss.
 */
@Composable
fun OptionalUpdateDialog(message: String, onUpdateClick: () -> Unit, onDismiss: () -> Unit) {
    // Default DialogProperties apply here, so back and outside taps reach onDismissRequest.
    // ComponentsTest taps update_later and then expects the dialog gone and version 5 recorded as
    // dismissed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { UpdateButton("Update", onUpdateClick) },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.testTag("update_later")) {
                Text("Later", color = GswsOffWhite)
            }
        },
        title = { Text("Update Available", fontWeight = FontWeight.Bold) },
        text = { Text(message) },
        containerColor = GswsNavyDark,
        titleContentColor = Color.White,
        textContentColor = GswsOffWhite
    )
}

// Gold confirm button shared by both dialogs
@Composable
private fun UpdateButton(label: String, onClick: () -> Unit) {
    // Both dialogs use this one tag, so a test finds the confirm button by update_now whichever
    // dialog is showing.
    Button(
        onClick = onClick,
        modifier = Modifier.testTag("update_now"),
        colors = ButtonDefaults.buttonColors(containerColor = GswsGoldPrimary, contentColor = GswsNavyDark)
    ) { Text(label, fontWeight = FontWeight.Bold) }
}
