package com.example.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.notification.GswsNotificationRepository
import com.example.model.GswsTab
import com.example.model.GswsTabType
import com.example.model.LaunchState
import com.example.ui.components.createConfiguredGswsWebView
import com.example.util.GswsSecurityManager
import com.example.util.GswsUpdateManager
import com.example.util.NetworkMonitor
import com.example.util.UpdateCheckResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds launch, tab, network and page state for one shared WebView that is created once and kept
 * for the ViewModel's lifetime.
 */
class GswsViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val APP_DOWNLOAD_URL = "https://research-portal.example/download-app"
    }

    private val networkMonitor = NetworkMonitor(application)

    // --- Global App State Flows ---
    private val _launchState = MutableStateFlow<LaunchState>(LaunchState.Initializing)
    val launchState: StateFlow<LaunchState> = _launchState.asStateFlow()

    private val _currentTab = MutableStateFlow(GswsTab.HOME)
    val currentTab: StateFlow<GswsTab> = _currentTab.asStateFlow()

    /**
     * Seeded with the current connectivity so the first value matches the device before the
     * monitor's flow emits.
     */
    private val _isOnline = MutableStateFlow(networkMonitor.isCurrentlyConnected())
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    // Short notice messages shown to the user
    private val _attendanceNotice = MutableStateFlow<String?>(null)
    val attendanceNotice: StateFlow<String?> = _attendanceNotice.asStateFlow()

    // Load error for current page
    private val _pageError = MutableStateFlow<String?>(null)
    val pageError: StateFlow<String?> = _pageError.asStateFlow()

    // Loading progress for background WebView
    private val _loadingProgress = MutableStateFlow(0f)
    val loadingProgress: StateFlow<Float> = _loadingProgress.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Trigger to open QR Scanner requested by the website
    private val _openQrScannerEvent = MutableStateFlow(false)
    val openQrScannerEvent: StateFlow<Boolean> = _openQrScannerEvent.asStateFlow()

    // Trigger to open native file picker from website click
    private val _openFileChooserEvent = MutableStateFlow(false)
    val openFileChooserEvent: StateFlow<Boolean> = _openFileChooserEvent.asStateFlow()

    // Pending file chooser ValueCallback
    var pendingFileChooserCallback: ValueCallback<Array<Uri>>? = null
        private set

    // Unread notification count
    val unreadNotificationsCount: StateFlow<Int> = GswsNotificationRepository.observeUnreadCount(application)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // Update check results
    private val _updateCheckResult = MutableStateFlow<UpdateCheckResult>(UpdateCheckResult.UpToDate)
    val updateCheckResult: StateFlow<UpdateCheckResult> = _updateCheckResult.asStateFlow()

    // Intended destination URL handed to the WebView
    var intendedDestination: String? = null
        private set

    init {
        // Collect real-time Network status changes
        viewModelScope.launch {
            networkMonitor.isOnline().collect { online ->
                _isOnline.value = online
                // Offline replaces only Initializing; once the animation has started, losing the
                // network changes isOnline but not the launch state here.
                if (!online && _launchState.value is LaunchState.Initializing) {
                    _launchState.value = LaunchState.Offline("No Internet Connection detected on startup.")
                }
            }
        }

        // Check for updates on startup
        viewModelScope.launch {
            _updateCheckResult.value = GswsUpdateManager.checkForUpdate(application)
        }
    }

    /**
     * Dismisses the offered update for the given version code
     */
    fun dismissOptionalUpdate(versionCode: Long) {
        GswsUpdateManager.markVersionDismissed(getApplication(), versionCode)
        // Resetting to UpToDate hides the prompt for the rest of this session; the dismissal is
        // stored per version code.
        _updateCheckResult.value = UpdateCheckResult.UpToDate
    }

    // -------------------------------------------------------------------------------------
    // WebView management
    // -------------------------------------------------------------------------------------
    // Single, shared dynamic WebView engine loaded in background during startup animation
    var activeWebView: WebView? = null
        private set

    // Load lifecycle synchronization
    private var isWebsitePreloadReady = false
    private var hasMinimumAnimationFinished = false

    /**
     * Initializes the persistent WebView engine as early as possible in parallel with launch animation.
     */
    fun ensureWebViewInitialized(context: Context) {
        // Repeated calls do nothing, so only one WebView is created and the first page load
        // happens once.
        if (activeWebView != null) return
        initializeParallelWebView(context)
    }

    private fun initializeParallelWebView(context: Context) {
        _launchState.value = LaunchState.Animating()
        
        // Any file chooser callback still waiting is answered with null before it is replaced, so
        // the page is not left waiting on a request that will never complete.
        activeWebView = createConfiguredGswsWebView(
            context = context,
            onPageLoadSuccess = {
                _isLoading.value = false
                _pageError.value = null
                onWebsiteReady()
            },
            onPageLoadProgress = { progress ->
                _loadingProgress.value = progress
                // Keep animating but track overall load status
                val currentLaunch = _launchState.value
                if (currentLaunch is LaunchState.Animating) {
                    // Progress is copied into the launch state only while animating; after the
                    // transition it only feeds loadingProgress.
                    _launchState.value = currentLaunch.copy(progress = progress)
                }
            },
            onPageLoadStarted = {
                _isLoading.value = true
                _pageError.value = null
            },
            onPageError = { description ->
                _isLoading.value = false
                _pageError.value = description
                if (!_isOnline.value) {
                    // Offline is set only when the monitor also reports no network; other load
                    // errors stay in pageError.
                    _launchState.value = LaunchState.Offline()
                }
            },
            getIntendedDestination = { intendedDestination },
            clearIntendedDestination = { intendedDestination = null },
            onFileChooserRequested = { callback, _ ->
                pendingFileChooserCallback?.onReceiveValue(null)
                pendingFileChooserCallback = callback
                _openFileChooserEvent.value = true
                true
            },
            onQrScannerRequested = {
                _openQrScannerEvent.value = true
            },
            onDownloadRequested = { _, _ ->
                shareApp(context)
            }
        )

        // Load the persistent website URL as early as possible
        val loadUrl = GswsTab.HOME.defaultUrl ?: "https://research-portal.example/"
        activeWebView?.loadUrl(loadUrl)

        // Failsafe: after 4 seconds, leave the animation if it has finished even without a loaded page
        viewModelScope.launch {
            // If the animation finishes after these 4 seconds and the page has not loaded, the
            // launch waits for onWebsiteReady instead.
            delay(4000)
            // The Animating check keeps this from restarting the transition once Transitioning or
            // Ready has been reached.
            if (_launchState.value is LaunchState.Animating && hasMinimumAnimationFinished) {
                transitionToMain()
            }
        }
    }

    // -------------------------------------------------------------------------------------
    // Launch Transition Evaluation
    // -------------------------------------------------------------------------------------

    /**
     * Called when the launch animation sequence is complete.
     */
    fun onAnimationFinished() {
        hasMinimumAnimationFinished = true
        checkReadinessAndTransition()
    }

    /**
     * Called when the WebView completes page loading.
     */
    private fun onWebsiteReady() {
        isWebsitePreloadReady = true
        checkReadinessAndTransition()
    }

    private fun checkReadinessAndTransition() {
        // Both flags stay true once set, so either event arriving last triggers the transition;
        // once Transitioning or Ready is reached, later page loads leave the launch finished.
        val state = _launchState.value
        if (state is LaunchState.Transitioning || state is LaunchState.Ready) return
        if (hasMinimumAnimationFinished && isWebsitePreloadReady) {
            transitionToMain()
        }
    }

    /**
     * Moves to the transitioning state, then to ready after a short delay.
     */
    private fun transitionToMain() {
        _launchState.value = LaunchState.Transitioning
        viewModelScope.launch {
            // Ready is published 200 ms after Transitioning so the exit animation can run.
            delay(200) // smooth exit animation duration
            _launchState.value = LaunchState.Ready
        }
    }

    // -------------------------------------------------------------------------------------
    // Tab / Page Control
    // -------------------------------------------------------------------------------------

    fun selectTab(tab: GswsTab) {
        // Selecting the current tab again does nothing unless an error is shown, in which case it
        // reloads the tab.
        if (_currentTab.value == tab && _pageError.value == null) return
        _currentTab.value = tab
        _pageError.value = null // reset on tab change

        // Native tabs change currentTab but leave the WebView on its current page.
        if (tab.screenType == GswsTabType.NATIVE) return // Handled natively, no load needed

        when (tab) {
            GswsTab.ATTENDANCE -> {
                // Set before loadUrl so the WebView can read it through getIntendedDestination; it
                // is cleared through clearIntendedDestination.
                intendedDestination = "https://research-portal.example/intern/attendance"
                
                // Show notice
                _attendanceNotice.value = "Opening GSWS Attendance Portal..."

                // Load url
                tab.defaultUrl?.let { activeWebView?.loadUrl(it) }
            }
            else -> {
                tab.defaultUrl?.let { activeWebView?.loadUrl(it) }
            }
        }
    }

    /**
     * Explicitly navigate to a specific trusted URL
     */
    fun navigateToUrl(url: String) {
        _pageError.value = null
        // Untrusted URLs are ignored without a message, but pageError has already been cleared.
        if (GswsSecurityManager.isTrustedGswsUrl(url)) {
            // Return to the WebView-based Home tab
            _currentTab.value = GswsTab.HOME
            activeWebView?.loadUrl(url)
        }
    }

    /**
     * Reloads the current page when online.
     */
    fun refreshCurrentPage() {
        _pageError.value = null
        // The monitor is queried directly rather than through isOnline.
        if (networkMonitor.isCurrentlyConnected()) {
            activeWebView?.reload()
        } else {
            _attendanceNotice.value = "Cannot refresh while offline."
        }
    }

    /**
     * Clears the attendance notification toast.
     */
    fun clearAttendanceNotice() {
        _attendanceNotice.value = null
    }

    /**
     * Clears QR scanner trigger.
     */
    fun resetQrScannerEvent() {
        _openQrScannerEvent.value = false
    }

    /**
     * Clears file chooser trigger event.
     */
    fun resetFileChooserEvent() {
        _openFileChooserEvent.value = false
    }

    /**
     * Passes select file URIs back to the WebView chooser callback.
     */
    fun onFilesChosen(uris: Array<Uri>?) {
        pendingFileChooserCallback?.onReceiveValue(uris)
        // Cleared after one use so the same callback is never answered twice; null uris reports a
        // cancelled pick.
        pendingFileChooserCallback = null
        _openFileChooserEvent.value = false
    }

    /**
     * Attempts to restore connection by reloading current target url.
     */
    fun retryConnection() {
        _pageError.value = null
        if (networkMonitor.isCurrentlyConnected()) {
            // If launch was offline, reset to animating to let it run to completion
            if (_launchState.value is LaunchState.Offline) {
                // Animating() starts again from its defaults; since the animation flag is already
                // set, the next successful load finishes the launch.
                _launchState.value = LaunchState.Animating()
            }
            // Reload target url
            val targetUrl = currentTab.value.defaultUrl ?: GswsTab.HOME.defaultUrl ?: "https://research-portal.example/"
            activeWebView?.loadUrl(targetUrl)
        } else {
            _attendanceNotice.value = "Still offline. Please check your WiFi or Mobile Data."
        }
    }

    /**
     * Opens the share sheet with the app download link.
     */
    fun shareApp(context: Context) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, APP_DOWNLOAD_URL)
        }
        val chooser = Intent.createChooser(shareIntent, "Share App Download Link")
        // NEW_TASK is required when startActivity is called from a context that is not an
        // Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /**
     * Shares the app download link via standard share sheet.
     */
    fun shareCurrentPage(context: Context) {
        // Shares the app download link rather than the page URL
        shareApp(context)
    }

    /**
     * Handles physical Back button press logic.
     * Returns true if back was handled natively, false if it should perform system default (e.g. exit app).
     */
    fun handleBackPressed(): Boolean {
        // If a forced update is displaying, ignore physical back button
        if (_updateCheckResult.value is UpdateCheckResult.Forced) {
            // Consuming the press keeps a forced update from being dismissed with Back.
            return true
        }

        // If there is an error page on screen, try to go back inside WebView if possible.
        if (_pageError.value != null) {
            // When there is no history to go back to, the press falls through to the tab and
            // history checks below.
            if (activeWebView?.canGoBack() == true) {
                _pageError.value = null
                activeWebView?.goBack()
                return true
            }
        }
        
        if (_currentTab.value != GswsTab.HOME) {
            // A non-home tab returns to HOME first, which loads the home URL.
            selectTab(GswsTab.HOME)
            return true
        }
        if (activeWebView?.canGoBack() == true) {
            activeWebView?.goBack()
            return true
        }
        // Returning false lets the system handle Back, for example by closing the app.
        return false
    }

    override fun onCleared() {
        super.onCleared()
        // Cancel any pending file chooser before destroying the WebView
        pendingFileChooserCallback?.onReceiveValue(null)
        pendingFileChooserCallback = null

        activeWebView?.destroy()
        activeWebView = null
    }
}
