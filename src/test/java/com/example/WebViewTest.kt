/*
 * Exercises the WebView hosted on the main screen: its settings and progress bar, the error panel,
 * the attendance redirect after login, file choosing, the page's QR bridge, downloads, link trust
 * and offline refresh. Each test first calls start, which fills the lateinit scenario, view model
 * and WebView fields that every helper reads, so helpers fail if called before it. Page events are
 * simulated by calling the shadow's client callbacks directly, each followed by rule.waitForIdle
 * so Compose reflects the change before assertions.
 */
package com.example

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.model.GswsTab
import com.example.ui.GswsViewModel
import com.example.ui.components.GswsJsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WebViewTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: GswsViewModel
    private lateinit var web: WebView
    /**
     * Recomputed from web on each access, so it always shadows the WebView stored by start.
     */
    private val shadow get() = shadowOf(web)
    /**
     * HOME's defaultUrl must be non-null, or the non-null assertion fails when the class is built.
     */
    private val home = GswsTab.HOME.defaultUrl!!

    private fun start() {
        scenario = TestHost.launchToMain(rule)
        vm = TestHost.viewModel(scenario)
        web = TestHost.webView(vm)
    }

    /**
     * onActivity runs synchronously on the main thread under Robolectric, so a is set before it is
     * returned.
     */
    private fun activity(): Activity { lateinit var a: Activity; scenario.onActivity { a = it }; return a }
    private fun tag(t: String) = rule.onNodeWithTag(t)
    private fun text(t: String) = rule.onNodeWithText(t)
    private fun url() = shadow.lastLoadedUrl
    /**
     * Sends only onPageFinished, without the started and progress callbacks that
     * TestHost.finishPageLoad replays, then waits for Compose.
     */
    private fun finish(url: String) { shadow.webViewClient.onPageFinished(web, url); rule.waitForIdle() }

    /**
     * Asks for multiple files of any type; createIntent returns ACTION_GET_CONTENT, which the
     * picker test checks for on the started intent.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf("*/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    @Test
    fun homeLoadsAtLaunchWithScriptsAndFractionalProgress() {
        start()
        assertEquals(home, url())
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        shadow.webViewClient.onPageStarted(web, home, null)
        shadow.webChromeClient.onProgressChanged(web, 40)
        rule.waitForIdle()
        // Chrome progress 40 out of 100 surfaces as 0.4 in a 0 to 1 range.
        tag("webview_progress").assert(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.4f, 0f..1f)))
        finish(home)
        tag("webview_progress").assertDoesNotExist()
    }

    @Test
    fun mainFrameErrorShowsPanelUntilRetry() {
        start()
        val client = shadow.webViewClient
        // A sub-resource error leaves the panel hidden; only main-frame errors count.
        TestHost.failPageLoad(vm, "image failed", mainFrame = false)
        rule.waitForIdle()
        tag("webview_error").assertDoesNotExist()
        // The main-frame error arrives between start and finish and the panel still shows after
        // finish, so finishing a load does not clear the error; only Retry does.
        client.onPageStarted(web, home, null)
        TestHost.failPageLoad(vm, "net::ERR_TIMED_OUT")
        finish(home)
        tag("webview_error").assertIsDisplayed()
        text("net::ERR_TIMED_OUT").assertIsDisplayed()
        text("Retry").performClick()
        tag("webview_error").assertDoesNotExist()
    }

    @Test
    fun attendanceFollowsIntendedDestinationOnceAfterLogin() {
        start()
        val tab = GswsTab.ATTENDANCE.defaultUrl!!
        tag("nav_tab_attendance").performClick()
        text("Opening GSWS Attendance Portal...").assertIsDisplayed()
        assertEquals(tab, url())
        // Tapping Attendance both loads the tab URL and records intendedDestination, which the
        // steps below trace.
        val target = vm.intendedDestination!!
        // Finishing on the login URL changes nothing; the following finish on home loads the
        // stored target once.
        finish(GswsTab.CANDIDATE_LOGIN_URL)
        assertEquals(tab, url())
        finish(home)
        assertEquals(target, url())
        // After the target was reached, returning home and finishing there stays home, so the
        // destination was consumed.
        tag("nav_tab_home").performClick()
        finish(home)
        assertEquals(home, url())
        tag("nav_tab_attendance").performClick()
        // The second visit reaches its target directly, so the later home finish leaves the URL at
        // the tab address.
        finish(target)
        finish(home)
        assertEquals(tab, url())
    }

    @Test
    fun pageFileRequestOpensPickerAndReturnsChoiceOrCancel() {
        start()
        val act = shadowOf(activity())
        val got = mutableListOf<List<Uri>?>()
        val a = Uri.parse("content://docs/a")
        val b = Uri.parse("content://docs/b")
        fun pick(code: Int, data: Intent?) {
            // Returning true means the app takes ownership of the callback; the lambda records
            // each delivered list, or null.
            assertTrue(shadow.webChromeClient.onShowFileChooser(web, { got.add(it?.toList()) }, params))
            rule.waitForIdle()
            val picker = act.nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
            act.receiveResult(picker, code, data)
            rule.waitForIdle()
        }
        // Two clip items give the list [a, b]; a cancel with no data delivers null, and the final
        // assertion checks both in order.
        pick(Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, a).apply { addItem(ClipData.Item(b)) } })
        pick(Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(a, b), null), got)
    }

    @Test
    fun pageQrRequestStartsScanner() {
        start()
        (shadow.getJavascriptInterface("GswsAndroid") as GswsJsBridge).openQrScanner()
        TestHost.idle(0)
        rule.waitForIdle()
        val scan = shadowOf(activity()).nextStartedActivityForResult.intent
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.component?.className)
    }

    @Test
    fun downloadOpensShareSheetWithAppLink() {
        start()
        // The download's own URL is not what gets shared: the chooser carries APP_DOWNLOAD_URL and
        // is started from the application context, which is why the application shadow is read.
        shadow.downloadListener.onDownloadStart("https://portal.example/app.apk", "", "", "application/octet-stream", 1L)
        val chooser = shadowOf(TestHost.context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(GswsViewModel.APP_DOWNLOAD_URL, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun navigateLoadsOnlyTrustedLinks() {
        start()
        tag("nav_tab_attendance").performClick()
        val trusted = "https://apply.portal.example/form"
        // A trusted link loads even from the Attendance tab and switches the current tab to HOME.
        vm.navigateToUrl(trusted)
        assertEquals(trusted, url())
        assertEquals(GswsTab.HOME, vm.currentTab.value)
        // A look-alike host that only begins with the portal name is refused, leaving the URL
        // unchanged.
        vm.navigateToUrl("https://portal.example.evil.com/")
        assertEquals(trusted, url())
    }

    @Test
    fun offlineShowsBarAndRefreshDeclinesUntilOnline() {
        start()
        // Baseline count; the offline refresh must not raise it, and the online one raises it by
        // exactly one.
        val reloads = shadow.reloadInvocations
        TestHost.setOnline(true)
        rule.waitForIdle() // the shadow first reports the network to a new callback as available
        TestHost.setOnline(false)
        rule.waitForIdle()
        tag("offline_status_bar").assertIsDisplayed()
        tag("action_refresh").performClick()
        text("Cannot refresh while offline.").assertIsDisplayed()
        assertEquals(reloads, shadow.reloadInvocations)
        TestHost.setOnline(true)
        rule.waitForIdle()
        tag("offline_status_bar").assertDoesNotExist()
        tag("action_refresh").performClick()
        assertEquals(reloads + 1, shadow.reloadInvocations)
    }
}
