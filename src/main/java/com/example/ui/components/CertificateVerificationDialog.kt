package com.example.ui.components

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.*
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
    var input by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val trimmed = input.trim()
                    // Only the URL returned by the validator is ever loaded
                    val url = if (trimmed.isBlank()) null
                    else GswsSecurityManager.validateAndExtractCertificateUrl(trimmed)
                    if (trimmed.isBlank()) {
                        error = "Please enter a certificate verification link."
                    } else if (url == null) {
                        error = "This is not a valid GSWS certificate verification link."
                    } else {
                        onLoadUrl(url)
                        onDismiss()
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
                error?.let { Text(it, Modifier.testTag("cert_error"), color = GswsError, fontSize = 12.sp) }
                Spacer(Modifier.height(14.dp))
                // Camera scanner shortcut; the row itself is the shared lambda2
                Surface(
                    onClick = { onDismiss(); onOpenCamera() },
                    modifier = Modifier.fillMaxWidth().testTag("cert_open_camera"),
                    shape = RoundedCornerShape(12.dp),
                    color = GswsNavySurface
                ) { lambda2() }
            }
        },
        containerColor = GswsNavyDark,
        titleContentColor = Color.White,
        textContentColor = GswsOffWhite
    )
}
