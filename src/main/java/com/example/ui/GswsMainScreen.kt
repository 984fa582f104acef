/*
 * Root Composable that collects the view model's state flows and picks a screen from the launch
 * state: the offline screen with retry, the launch animation, or a scaffold with top bar, bottom
 * navigation and either a WebView or the notification inbox. Activity-result launchers for the
 * notification permission, QR scanning and file picking are registered once per composition.
 * One-shot flags from the view model (file chooser, QR scanner, attendance notice) are consumed in
 * LaunchedEffects that call the matching reset or clear method after acting. Dialogs, the
 * quick-actions sheet and the update dialogs are drawn above whichever screen is active, and back
 * presses pass through a fixed chain of checks ending in a double-press exit.
 */
package com.example.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.model.GswsTab
import com.example.model.GswsTabType
import com.example.model.LaunchState
import com.example.ui.components.CertificateVerificationDialog
import com.example.ui.components.ForcedUpdateDialog
import com.example.ui.components.GswsBottomNavigation
import com.example.ui.components.GswsNotificationInboxScreen
import com.example.ui.components.GswsOfflineScreen
import com.example.ui.components.GswsQuickActionsSheet
import com.example.ui.components.GswsSignatureLaunchAnimation
import com.example.ui.components.GswsTopAppBar
import com.example.ui.components.GswsWebView
import com.example.ui.components.OptionalUpdateDialog
import com.example.ui.theme.GswsNavyDark
import com.example.util.GswsSecurityManager
import com.example.util.QrCameraScanner
import com.example.util.UpdateCheckResult
import com.journeyapps.barcodescanner.ScanContract

/**
 * Root Composable coordinating the launch screens, native navigation components,
 * the web content containers and the offline fallback.
 */
@Composable
fun GswsMainScreen(viewModel: GswsViewModel, modifier: Modifier = Modifier) {
    // The context serves Toasts, SharedPreferences, startActivity and the Activity cast in the
    // back handler; that cast uses as?, so finish is skipped when the context is not an Activity.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one host instance survives recomposition; both the offline SnackbarHost and
    // the Scaffold's host use it, so notices can show in either layout.
    val snackbarHostState = remember { SnackbarHostState() }

    // Get active view states
    val launchState by viewModel.launchState.collectAsStateWithLifecycle()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value afterwards.
    val currentTab by viewModel.currentTab.collectAsStateWithLifecycle()
    val isOnline by viewModel.isOnline.collectAsStateWithLifecycle()
    val attendanceNotice by viewModel.attendanceNotice.collectAsStateWithLifecycle()
    val pageError by viewModel.pageError.collectAsStateWithLifecycle()
    val loadingProgress by viewModel.loadingProgress.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    // Boolean request flags: each true value is acted on once by a LaunchedEffect below, which
    // then asks the view model to reset it.
    val openQrScannerEvent by viewModel.openQrScannerEvent.collectAsStateWithLifecycle()
    val openFileChooserEvent by viewModel.openFileChooserEvent.collectAsStateWithLifecycle()
    val unreadNotificationsCount by viewModel.unreadNotificationsCount.collectAsStateWithLifecycle()
    val updateCheckResult by viewModel.updateCheckResult.collectAsStateWithLifecycle()

    // Initialize the WebViews once
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs when the screen first enters composition and not on later
        // recompositions.
        viewModel.ensureWebViewInitialized(context)
    }

    // Trigger notification permission request for Android 13+ once the app is ready
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { _ ->
            // Save that user responded to the prompt
            val sharedPrefs = context.getSharedPreferences("gsws_notif_prefs", Context.MODE_PRIVATE)
            sharedPrefs.edit().putBoolean("has_requested_notification_permission", true).apply()
        }
    )

    // Re-runs on every launchState change but only acts once Ready on API 33 or later; the
    // preference written in the result callback, whatever the user chose, stops the prompt from
    // being launched again, so the first Ready asks and every later Ready skips.
    LaunchedEffect(launchState) {
        if (launchState is LaunchState.Ready && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val sharedPrefs = context.getSharedPreferences("gsws_notif_prefs", Context.MODE_PRIVATE)
            val hasRequested = sharedPrefs.getBoolean("has_requested_notification_permission", false)
            if (!hasRequested) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // Local bottom sheet/dialog visibility
    val showVerificationDialog = remember { mutableStateOf(false) }
    // Held with remember only, so these flags reset when the composition is rebuilt, for example
    // after activity recreation.
    val showQuickActionsSheet = remember { mutableStateOf(false) }

    // Time of the last back press, for the double-back exit
    val lastBackPressTime = remember { mutableLongStateOf(0L) }

    // QR Code Scanning result launcher
    val qrScanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        val contents = result.contents
        // A null or blank result, such as a cancelled scan, does nothing.
        if (!contents.isNullOrBlank()) {
            // Only a non-null URL from the validator is loaded; any other scanned text is shown in
            // a Toast and the manual verification dialog opens instead.
            val validatedUrl = GswsSecurityManager.validateAndExtractCertificateUrl(contents)
            if (validatedUrl != null) {
                Toast.makeText(context, "QR Verified! Loading portal...", Toast.LENGTH_SHORT).show()
                viewModel.navigateToUrl(validatedUrl)
            } else {
                Toast.makeText(context, "Scanned: $contents", Toast.LENGTH_LONG).show()
                showVerificationDialog.value = true
            }
        }
    }

    // Opens the camera scanner, falling back to the verification dialog on failure
    fun launchCameraQrScanner() {
        // Every QR entry point (top bar, quick actions, dialog, view model request) goes through
        // here, so an exception from launching always ends in the verification dialog.
        try {
            qrScanLauncher.launch(QrCameraScanner.createScanOptions())
        } catch (e: Exception) {
            Toast.makeText(context, "Camera error: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            showVerificationDialog.value = true
        }
    }

    // Launchers
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents(),
        onResult = { uris ->
            if (uris.isNotEmpty()) {
                // An empty selection is passed on as null, so the view model gets null for a
                // cancelled pick rather than an empty array.
                viewModel.onFilesChosen(uris.toTypedArray())
            } else {
                viewModel.onFilesChosen(null)
            }
        }
    )

    // Trigger the file picker if the ViewModel asks for it
    LaunchedEffect(openFileChooserEvent) {
        // Resetting the flag after launching lets a later request change the key back to true and
        // re-run this effect; if it stayed true, a repeated request would not change the state
        // value and the picker would not open again.
        if (openFileChooserEvent) {
            filePickerLauncher.launch("*/*")
            viewModel.resetFileChooserEvent()
        }
    }

    // Launch the camera scanner if the ViewModel asks for it
    LaunchedEffect(openQrScannerEvent) {
        // Same consume-then-reset pattern as the file chooser above.
        if (openQrScannerEvent) {
            launchCameraQrScanner()
            viewModel.resetQrScannerEvent()
        }
    }

    // Show snackbars for Attendance warnings
    LaunchedEffect(attendanceNotice) {
        // Copied to a local so the nullable delegated property can be smart-cast.
        val notice = attendanceNotice
        if (notice != null) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the notice is
            // cleared only afterwards; if a new notice arrives first, this effect is cancelled and
            // restarted with it.
            snackbarHostState.showSnackbar(notice)
            viewModel.clearAttendanceNotice()
        }
    }

    // Double-back exit strategy inside BackHandler
    BackHandler {
        // While a forced update is pending the back press is consumed and ignored, so it cannot be
        // used to leave the update dialog.
        if (updateCheckResult is UpdateCheckResult.Forced) {
            return@BackHandler
        }
        // Overlays close before anything else: the sheet first, then the verification dialog, each
        // consuming the press.
        if (showQuickActionsSheet.value) {
            showQuickActionsSheet.value = false
            return@BackHandler
        }
        if (showVerificationDialog.value) {
            showVerificationDialog.value = false
            return@BackHandler
        }
        // The view model gets the press next; only when it returns false does the exit timing
        // below apply.
        val handled = viewModel.handleBackPressed()
        if (!handled) {
            val currentTime = System.currentTimeMillis()
            // With the initial 0 the first press always falls to the else branch. Example: a press
            // at 10_000 ms stores that time and shows the Toast; a press at 11_500 ms is 1_500 ms
            // later, under 2_000, so the activity finishes; a press at 12_500 ms instead would be
            // 2_500 ms later and restart the window.
            if (currentTime - lastBackPressTime.longValue < 2000L) {
                (context as? Activity)?.finish()
            } else {
                lastBackPressTime.longValue = currentTime
                Toast.makeText(context, "Press back again to exit GSWS", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // State Container
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(GswsNavyDark)
            .testTag("gsws_root_screen")
    ) {
        // Exactly one of these layouts is composed at a time; the overlays after this when are
        // drawn on top of it.
        when (launchState) {
            is LaunchState.Offline -> {
                // The Scaffold is not composed while offline, so this separate host shows the
                // retry notices.
                GswsOfflineScreen(
                    onRetryClick = { viewModel.retryConnection() }
                )
                // Retry's "Still offline" notice is shown here; the Scaffold's host is not composed.
                SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
            }
            is LaunchState.Initializing, is LaunchState.Animating -> {
                // onAnimationFinished is the only call here that moves the view model past the
                // animation states.
                GswsSignatureLaunchAnimation(
                    onAnimationCompleted = { viewModel.onAnimationFinished() }
                )
            }
            is LaunchState.Transitioning, is LaunchState.Ready -> {
                // Ready state: Bottom Navigation and Top App bar scaffolded foundation
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    containerColor = GswsNavyDark,
                    contentWindowInsets = WindowInsets(0, 0, 0, 0), // Clean edge-to-edge without insets gap
                    topBar = {
                        GswsTopAppBar(
                            currentTab = currentTab,
                            isOnline = isOnline,
                            onRefresh = { viewModel.refreshCurrentPage() },
                            onShare = { viewModel.shareApp(context) },
                            onOpenQrVerification = { launchCameraQrScanner() },
                            onOpenQuickActions = { showQuickActionsSheet.value = true }
                        )
                    },
                    bottomBar = {
                        GswsBottomNavigation(
                            selectedTab = currentTab,
                            onTabSelected = { tab ->
                                viewModel.selectTab(tab)
                            },
                            unreadNotifications = unreadNotificationsCount
                        )
                    },
                    snackbarHost = { SnackbarHost(snackbarHostState) }
                ) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding)
                    ) {
                        // Switch specific webviews or native fallback UIs depending on currentTab type
                        when (currentTab.screenType) {
                            // Content depends on the tab type: web tabs show the shared WebView,
                            // native tabs show composables.
                            GswsTabType.WEB -> {
                                // Read directly from the view model rather than through a
                                // collected flow; when it is null the content area stays empty.
                                val activeWebView = viewModel.activeWebView
                                if (activeWebView != null) {
                                    GswsWebView(
                                        webView = activeWebView,
                                        loadingProgress = loadingProgress,
                                        isLoading = isLoading,
                                        pageError = pageError,
                                        onClearError = { viewModel.refreshCurrentPage() },
                                        onGoHome = { viewModel.selectTab(GswsTab.HOME) }
                                    )
                                }
                            }
                            // Only the NOTIFICATIONS tab has native content here; any other native
                            // tab leaves the area blank.
                            GswsTabType.NATIVE -> {
                                // Notifications View
                                if (currentTab == GswsTab.NOTIFICATIONS) {
                                    // A notification's deep link is loaded only when it is
                                    // non-blank and passes isTrustedGswsUrl; otherwise the tap
                                    // does nothing.
                                    GswsNotificationInboxScreen(
                                        onOpenNotification = { notification ->
                                            val targetUrl = notification.deepLinkUrl
                                            if (!targetUrl.isNullOrBlank() && GswsSecurityManager.isTrustedGswsUrl(targetUrl)) {
                                                viewModel.navigateToUrl(targetUrl)
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Render Dialogs and interactive sheet
        if (showVerificationDialog.value) {
            // Placed after the launch-state when inside the Box, so it appears above the offline
            // screen or animation as well as the scaffold.
            CertificateVerificationDialog(
                onDismiss = { showVerificationDialog.value = false },
                onLoadUrl = { validUrl ->
                    viewModel.navigateToUrl(validUrl)
                },
                onOpenCamera = { launchCameraQrScanner() }
            )
        }

        // Its navigation and QR actions go through the same view model and scanner paths as the
        // top bar.
        if (showQuickActionsSheet.value) {
            GswsQuickActionsSheet(
                onDismiss = { showQuickActionsSheet.value = false },
                onNavigate = { targetUrl ->
                    viewModel.navigateToUrl(targetUrl)
                },
                onOpenQrVerification = { launchCameraQrScanner() }
            )
        }

        // Show app update dialogs
        when (val updateState = updateCheckResult) {
            is UpdateCheckResult.Forced -> {
                // No dismiss callback is passed, and the back handler ignores presses, so the
                // dialog stays until the update state changes.
                ForcedUpdateDialog(
                    message = updateState.message,
                    onUpdateClick = {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context;
                            // any failure, such as an unparsable URL or no handler, is caught and
                            // the URL is shown in a Toast.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateState.url))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(context, "Could not open update link: ${updateState.url}", Toast.LENGTH_LONG).show()
                        }
                    }
                )
            }
            is UpdateCheckResult.Optional -> {
                // Both buttons call dismissOptionalUpdate with the offered version code; on update
                // it is called even when opening the link failed.
                OptionalUpdateDialog(
                    message = updateState.message,
                    onUpdateClick = {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateState.url))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(context, "Could not open update link", Toast.LENGTH_SHORT).show()
                        }
                        viewModel.dismissOptionalUpdate(updateState.latestVersionCode)
                    },
                    onDismiss = {
                        viewModel.dismissOptionalUpdate(updateState.latestVersionCode)
                    }
                )
            }
            is UpdateCheckResult.UpToDate -> {}
        }
    }
}
