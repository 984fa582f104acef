/*
 * Collects a pasted certificate link, checks it with GswsSecurityManager, and either shows an
 * inline error or passes the checked URL up and closes the dialog. The typed text and the current
 * error are local state; loading the URL and opening the scanner are left to the caller's
 * callbacks. The scanner row calls onDismiss before onOpenCamera.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.GswsError
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyBorder
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsNavySurface
import com.example.ui.theme.GswsOffWhite
import com.example.util.GswsSecurityManager

/**
 * Manual certificate check: paste a verification link, or jump to the camera scanner.
 */
@Composable
fun CertificateVerificationDialog(
    onDismiss: () -> Unit,
    onLoadUrl: (String) -> Unit,
    onOpenCamera: () -> Unit
) {
    // Plain remember, so the text and error start empty each time the dialog enters composition.
    var input by remember { mutableStateOf("") }
    // Null means no error; a message turns the field red and is shown under it.
    var error by remember { mutableStateOf<String?>(null) }

    // A back press or outside tap and Cancel all call onDismiss only, leaving the input unchecked.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    // Only the URL returned by the validator is ever loaded
                    val url = GswsSecurityManager.validateAndExtractCertificateUrl(input)
                    when {
                        // Blank is tested first, so empty or whitespace-only input such as "   "
                        // gets the prompt to enter a link even though the validator was already
                        // called; non-blank text for which the validator returns null gets the
                        // invalid-link message.
                        input.isBlank() -> error = "Please enter a certificate verification link."
                        url == null -> error = "This is not a valid GSWS certificate verification link."
                        else -> {
                            // The caller gets the URL first and the dialog is dismissed after it,
                            // in the same click.
                            onLoadUrl(url)
                            onDismiss()
                        }
                    }
                },
                modifier = Modifier.testTag("cert_verify"),
                colors = ButtonDefaults.buttonColors(containerColor = GswsGoldPrimary, contentColor = GswsNavyDark)
            ) { Text("Verify", fontWeight = FontWeight.Bold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = GswsOffWhite) } },
        title = { Text("Verify Certificate", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                // Each keystroke clears the error, so the message and red outline vanish as soon
                // as the user edits and return only on the next Verify.
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it; error = null },
                    modifier = Modifier.fillMaxWidth().testTag("cert_url_input"),
                    label = { Text("Certificate verification link") },
                    isError = error != null,
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = GswsGoldPrimary,
                        unfocusedBorderColor = GswsNavyBorder,
                        focusedLabelColor = GswsGoldPrimary,
                        unfocusedLabelColor = GswsOffWhite,
                        cursorColor = GswsGoldPrimary
                    )
                )
                // Shown only while an error is set; the cert_error tag lets UI tests find it.
                error?.let { Text(it, Modifier.testTag("cert_error"), color = GswsError, fontSize = 12.sp) }
                // Tapping the scanner row below calls onDismiss and then onOpenCamera, in that
                // order.
                Spacer(Modifier.height(14.dp))
                // Camera scanner shortcut; the row itself is the shared cameraQrScannerRow
                Surface(
                    onClick = { onDismiss(); onOpenCamera() },
                    modifier = Modifier.fillMaxWidth().testTag("cert_open_camera"),
                    shape = RoundedCornerShape(12.dp),
                    color = GswsNavySurface
                ) { cameraQrScannerRow() }
            }
        },
        containerColor = GswsNavyDark,
        titleContentColor = Color.White,
        textContentColor = GswsOffWhite
    )
}
