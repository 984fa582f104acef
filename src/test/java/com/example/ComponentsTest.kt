/*
 * Robolectric UI tests that launch MainActivity through TestHost and drive it by test tags. They
 * check the ViewModel's current tab and launch state, and the last URL handed to the shared
 * WebView, read through its Robolectric shadow. Inbox tests seed the process-wide notification
 * repository directly. QR tests answer the barcode scanner's activity request with a faked result.
 * Each launched scenario is stored in open so the @After hook can close it.
 */
package com.example

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.notification.GswsNotificationRepository as Repo
import com.example.data.notification.InboxNotification
import com.example.model.GswsTab
import com.example.model.LaunchState
import com.example.ui.GswsViewModel
import com.example.util.GswsUpdateManager
import com.journeyapps.barcodescanner.CaptureActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class ComponentsTest {
    /**
     * The rule is empty because each test starts its own activity through ActivityScenario instead
     * of letting the rule own one.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Only the most recently assigned scenario gets closed in close(), so a test that launches
     * twice closes the earlier one itself.
     */
    private var open: ActivityScenario<MainActivity>? = null
    // An activity left open keeps its pending effects (e.g. a snackbar) running into the next test.
    @After fun close() { open?.close() }
    private fun main() = TestHost.launchToMain(rule).also { open = it }
    /**
     * HOME's default URL, with !! failing the test setup if it is null. The WebView is expected to
     * start there.
     */
    private val home = GswsTab.HOME.defaultUrl!!
    /**
     * A link one segment under the verify route; it matches the "$base/" prefix check in
     * validateAndExtractCertificateUrl.
     */
    private val cert = GswsTab.VERIFY_CERTIFICATE_URL + "/ABC123"

    /**
     * This is the last URL passed to loadUrl as recorded by Robolectric, not proof that a page
     * rendered.
     */
    private fun url(vm: GswsViewModel) = shadowOf(TestHost.webView(vm)).lastLoadedUrl
    private fun click(tag: String) { rule.onNodeWithTag(tag).performClick(); rule.waitForIdle() }
    /**
     * Pass true for tags on nodes merged into a parent, such as the unread badge and the per-item
     * unread markers.
     */
    private fun exists(tag: String, unmerged: Boolean = false) =
        rule.onAllNodesWithTag(tag, unmerged).fetchSemanticsNodes().isNotEmpty()
    /**
     * Fails if cond is still false after 5000 ms. Then TestHost.idle(50) and waitForIdle let any
     * follow-up work settle before the next step.
     */
    private fun waitFor(cond: () -> Boolean) { rule.waitUntil(5000, cond); TestHost.idle(50); rule.waitForIdle() }
    private fun inbox() = runBlocking { Repo.observeAll(TestHost.context).first() }
    /**
     * Clears the table first, so the inbox holds exactly the given items.
     */
    private fun seed(vararg items: InboxNotification) = runBlocking {
        Repo.deleteAll(TestHost.context)
        items.forEach { Repo.insert(TestHost.context, it) }
    }

    /** The scanner request started since the last call, or null. */
    private fun scanner(s: ActivityScenario<MainActivity>): Intent? {
        // Drains Robolectric's queue of started-for-result activities until a CaptureActivity
        // intent turns up. Other entries are consumed along the way. Because every call consumes
        // entries, a later call only sees newer requests.
        var found: Intent? = null
        s.onActivity { a ->
            while (found == null) {
                val r = shadowOf(a).nextStartedActivityForResult ?: break
                if (r.intent.component?.className == CaptureActivity::class.java.name) found = r.intent
            }
        }
        return found
    }

    /**
     * Opens the scanner through the QR action, then delivers contents in the SCAN_RESULT extra
     * with the given result code. It errors out if no scanner request was made.
     */
    private fun scan(s: ActivityScenario<MainActivity>, contents: String, code: Int = Activity.RESULT_OK) {
        click("action_qr_verification")
        val req = scanner(s) ?: error("scanner not started")
        s.onActivity { shadowOf(it).receiveResult(req, code, Intent().putExtra("SCAN_RESULT", contents)) }
        rule.waitForIdle()
    }

    @Test
    fun tabsSwitchAndBadgeFollowsUnreadInbox() {
        val vm = TestHost.viewModel(main())
        // Two unread rows and one read row, so the badge must read 2.
        seed(InboxNotification("a", "A", "a"), InboxNotification("b", "B", "b"),
            InboxNotification("c", "C", "c", isRead = true))
        waitFor { exists("nav_unread_badge", true) }
        rule.onNodeWithTag("nav_unread_badge", true).assert(hasAnyDescendant(hasText("2")))

        click("nav_tab_attendance")
        assertEquals(GswsTab.ATTENDANCE, vm.currentTab.value)
        assertEquals(GswsTab.ATTENDANCE.defaultUrl, url(vm))
        click("nav_tab_profile")
        assertEquals(GswsTab.PROFILE.defaultUrl, url(vm))
        click("nav_tab_notifications")
        assertEquals(GswsTab.NOTIFICATIONS, vm.currentTab.value)
        // The notifications tab replaces the WebView entirely instead of overlaying it.
        assertTrue(exists("inbox_mark_all_read") && !exists("gsws_webview"))
        click("nav_tab_home")
        assertEquals(home, url(vm))
        assertTrue(exists("gsws_webview"))

        // Changing the repository directly, with no UI action, is enough to remove the badge.
        runBlocking { Repo.markAllRead(TestHost.context) }
        waitFor { !exists("nav_unread_badge", true) }
    }

    @Test @Config(qualifiers = "w411dp-h891dp")
    fun inboxListsOpensDeletesMarksAndClears() {
        val vm = TestHost.viewModel(main())
        seed(InboxNotification("a", "A", "a", deepLinkUrl = "https://portal.example/intern/notice", receivedAt = 1000),
            InboxNotification("b", "B", "b", deepLinkUrl = "https://evil.example/intern/notice", receivedAt = 2000),
            InboxNotification("c", "C", "c", receivedAt = 3000))
        click("nav_tab_notifications")
        waitFor { exists("inbox_item_a") }
        val items = rule.onAllNodes(SemanticsMatcher("inbox item") {
            it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("inbox_item_") == true
        }).fetchSemanticsNodes().map { it.config[SemanticsProperties.TestTag] }
        // Sorted newest first by receivedAt: 3000, 2000, 1000.
        assertEquals(listOf("inbox_item_c", "inbox_item_b", "inbox_item_a"), items)

        // b's link is on a host that isTrustedGswsUrl rejects. The WebView stays on home and the
        // tab stays on notifications, yet the item is still marked read.
        click("inbox_item_b")
        waitFor { !exists("inbox_unread_b", true) }
        assertEquals(home, url(vm))
        assertEquals(GswsTab.NOTIFICATIONS, vm.currentTab.value)

        click("inbox_delete_c")
        waitFor { !exists("inbox_item_c") }
        assertEquals(listOf("b", "a"), inbox().map { it.id })

        // a's link is loaded and the app switches to HOME; the read flag is written afterwards,
        // hence the waitFor.
        click("inbox_item_a")
        assertEquals("https://portal.example/intern/notice", url(vm))
        assertEquals(GswsTab.HOME, vm.currentTab.value)
        waitFor { inbox().first { it.id == "a" }.isRead }

        // Inserted after the earlier reads, so d is the only unread row when the mark-all action
        // runs.
        runBlocking { Repo.insert(TestHost.context, InboxNotification("d", "D", "d")) }
        click("nav_tab_notifications")
        waitFor { exists("inbox_unread_d", true) }
        click("inbox_mark_all_read")
        waitFor { !exists("inbox_unread_d", true) }
        assertTrue(inbox().all { it.isRead })
        click("inbox_clear_all")
        waitFor { exists("inbox_empty") }
        assertTrue(inbox().isEmpty())
    }

    @Test
    fun certificateDialogVerifiesOnlyCertificateLinks() {
        val s = main()
        val vm = TestHost.viewModel(s)
        // "hello" is not under the verify route, so the scan opens the manual entry dialog instead
        // of loading anything.
        scan(s, "hello")
        // Empty input gives its own message, separate from the invalid-link message.
        click("cert_verify")
        rule.onNodeWithTag("cert_error").assertTextEquals("Please enter a certificate verification link.")
        // The path looks like a verify link, but the host fails the https host check, so the URL
        // stays on home.
        rule.onNodeWithTag("cert_url_input").performTextInput("https://evil.example/verify/ABC123")
        click("cert_verify")
        rule.onNodeWithTag("cert_error").assertTextEquals("This is not a valid GSWS certificate verification link.")
        assertEquals(home, url(vm))

        // A valid link is loaded and closes the dialog.
        rule.onNodeWithTag("cert_url_input").performTextReplacement(cert)
        click("cert_verify")
        assertEquals(cert, url(vm))
        assertTrue(!exists("cert_url_input"))

        scan(s, "hello")
        // The camera button closes the dialog and starts a fresh scanner request.
        click("cert_open_camera")
        assertTrue(!exists("cert_url_input") && scanner(s) != null)
    }

    @Test
    fun qrScanLoadsCertificateLinksElseOpensDialog() {
        val s = main()
        val vm = TestHost.viewModel(s)
        // Surrounding spaces are trimmed by validateAndExtractCertificateUrl, so the clean cert
        // URL is loaded.
        scan(s, "  $cert ")
        assertEquals(cert, url(vm))
        assertTrue(!exists("cert_url_input"))

        // A cancelled scan opens no dialog, even though contents were supplied.
        scan(s, "https://portal.example/intern/login", Activity.RESULT_CANCELED)
        assertTrue(!exists("cert_url_input"))
        // A portal link outside the verify route opens the dialog and leaves the earlier cert URL
        // loaded.
        scan(s, "https://portal.example/intern/login")
        assertEquals(cert, url(vm))
        assertTrue(exists("cert_url_input"))
    }

    @Test
    fun quickActionRowsLoadTheirLinksAndBannerStartsScanner() {
        val s = main()
        val vm = TestHost.viewModel(s)
        // Each row loads its own link and closes the sheet; the sheet is reopened on every pass.
        for ((row, link) in listOf("candidate_login" to "https://portal.example/candidate/login",
            "candidate_registration" to "https://apply.portal.example/candidate/register")) {
            click("action_quick_services")
            click("quick_action_item_$row")
            assertEquals(link, url(vm))
            assertTrue(!exists("quick_actions_bottom_sheet"))
        }
        click("action_quick_services")
        click("quick_qr_verify_banner")
        assertTrue(!exists("quick_actions_bottom_sheet") && scanner(s) != null)
    }

    @Test
    fun offlineScreenRetriesWhenBackOnline() {
        // Starts offline, then TestHost.failPageLoad reports the disconnected error so the offline
        // screen appears.
        val s = TestHost.launch(online = false).also { open = it }
        rule.waitForIdle()
        val vm = TestHost.viewModel(s)
        val view = TestHost.webView(vm)
        TestHost.failPageLoad(vm, "net::ERR_INTERNET_DISCONNECTED")
        rule.waitForIdle()
        assertTrue(exists("offline_retry"))

        // Marker URL: if Retry loads nothing while offline, the last URL stays about:blank.
        view.loadUrl("about:blank") // marks the loads made before Retry
        click("offline_retry")
        assertEquals("about:blank", url(vm))
        rule.onNodeWithText("Still offline", substring = true).assertExists()

        // Once online, Retry loads home and restarts the launch animation. After the load
        // finishes, Skip brings the state to Ready.
        TestHost.setOnline(true)
        click("offline_retry")
        assertEquals(home, url(vm))
        assertTrue(vm.launchState.value is LaunchState.Animating)
        assertTrue(!exists("offline_retry") && exists("launch_skip"))
        TestHost.finishPageLoad(vm)
        click("launch_skip")
        TestHost.idle(300)
        rule.waitForIdle()
        assertEquals(LaunchState.Ready, vm.launchState.value)
    }

    @Test
    fun forcedUpdateStaysOnBackAndOptionalLaterHidesIt() {
        // Polls up to 100 times, each round advancing the looper by 100 ms and sleeping 10 ms,
        // until the dialog text appears.
        fun launchUntil(text: String): ActivityScenario<MainActivity> {
            val s = main()
            // The check waits for Remote Config's fetch, which fails here or times out on the looper's clock.
            repeat(100) { if (rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) { TestHost.idle(100); Thread.sleep(10) } }
            rule.onNodeWithText(text).assertExists()
            return s
        }
        // With this minimum, the forced dialog is expected, as the assertion below shows.
        TestHost.remoteConfig("min_supported_version_code" to "2", "update_message" to "Please update")
        val forced = launchUntil("Update Required")
        // The back press must neither finish the activity nor remove the message.
        forced.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(!it.isFinishing) }
        rule.onNodeWithText("Please update").assertExists()
        forced.close()

        // Only a newer latest version is set, so the optional dialog is expected.
        TestHost.remoteConfig("latest_version_code" to "5")
        val vm = TestHost.viewModel(launchUntil("Update Available"))
        click("update_later")
        rule.onNodeWithText("Update Available").assertDoesNotExist()
        // The ViewModel keeps the application it was made with (the factory is process-wide).
        assertTrue(GswsUpdateManager.isVersionDismissed(vm.getApplication(), 5))
        // Resets to the empty config, which DataTest treats as up to date, so later tests do not
        // inherit these values.
        TestHost.remoteConfig()
    }
}
