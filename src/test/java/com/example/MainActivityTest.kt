/*
 * Drives MainActivity end to end under Robolectric, with each test starting from
 * TestHost.launchToMain so the launch screen is already past. Tests act through Compose nodes
 * found by test tag, the activity's back dispatcher and Robolectric activity shadows. They read
 * results from the activity's GswsViewModel and the shadow of its active WebView. Together they
 * cover the rendered main screen, the order in which back presses unwind the UI, sharing the app
 * link, and a notification permission request that is made only once.
 */
package com.example

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.model.GswsTab
import com.example.model.LaunchState
import com.example.ui.GswsViewModel
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * The empty rule launches no activity itself; ActivityScenario launches it, and the rule only
     * finds nodes and waits for idle on whatever is resumed.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun launchReachesMainScreen() {
        val scenario = TestHost.launchToMain(rule)
        val vm = TestHost.viewModel(scenario)
        // launchToMain has already finished the first page load and skipped the animation, so the
        // state is Ready before the second load.
        assertEquals(LaunchState.Ready, vm.launchState.value)
        // A later page load leaves the launch finished.
        TestHost.finishPageLoad(vm)
        assertEquals(LaunchState.Ready, vm.launchState.value)
        rule.onNodeWithText("GSWS Research").assertIsDisplayed()
        rule.onNodeWithTag("nav_tab_attendance").assertIsDisplayed()
        // The README's start: a picture of the main screen.
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument 100 is ignored; the path is relative to the
            // working directory, and outputStream throws if the target directory does not exist.
            File("target/screen.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }

    @Test
    fun backClosesSheetThenDialogThenErrorPageThenTabThenHistoryThenExitsOnSecondPress() {
        val scenario = TestHost.launchToMain(rule)
        val vm = TestHost.viewModel(scenario)
        val web = shadowOf(TestHost.webView(vm))
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        // Dispatches through onBackPressedDispatcher rather than a key event, then waits so view
        // model and Compose updates land before the next assertion.
        fun back() {
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
        }

        rule.onNodeWithTag("action_quick_services").performClick()
        rule.onNodeWithTag("quick_actions_bottom_sheet").assertExists()
        back()
        rule.onNodeWithTag("quick_actions_bottom_sheet").assertDoesNotExist()

        // A scan that is no certificate link opens the verification dialog.
        rule.onNodeWithTag("action_qr_verification").performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        // Completes the activity-for-result that the QR action started, returning plain text in
        // the scanner's Intents.Scan.RESULT extra.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "hello"))
        rule.waitForIdle()
        rule.onNodeWithTag("cert_url_input").assertExists()
        back()
        rule.onNodeWithTag("cert_url_input").assertDoesNotExist()

        // With history available, dismissing the error below both clears pageError and calls
        // goBack once, so the counter reads 1.
        web.setCanGoBack(true)
        TestHost.failPageLoad(vm, "net::ERR_FAILED")
        assertEquals("net::ERR_FAILED", vm.pageError.value)
        back()
        assertNull(vm.pageError.value)
        assertEquals(1, web.goBackInvocations)

        rule.onNodeWithTag("nav_tab_attendance").performClick()
        // From Attendance, back switches to HOME and loads its default URL instead of walking
        // history, so goBackInvocations stays at 1 until the next press.
        back()
        assertEquals(GswsTab.HOME, vm.currentTab.value)
        assertEquals(GswsTab.HOME.defaultUrl, web.lastLoadedUrl)

        // Already on HOME with canGoBack still true, back now walks web history, raising the count
        // to 2.
        back()
        assertEquals(2, web.goBackInvocations)

        // With no history left, the first press only shows the toast and the second finishes the
        // activity.
        web.setCanGoBack(false)
        back()
        assertEquals("Press back again to exit GSWS", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareSendsTheDownloadLink() {
        val scenario = TestHost.launchToMain(rule)
        rule.onNodeWithTag("action_share").performClick()
        scenario.onActivity {
            val chooser = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(GswsViewModel.APP_DOWNLOAD_URL, send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun notificationPermissionIsAskedOnce() {
        TestHost.launchToMain(rule).onActivity {
            val request = shadowOf(it).lastRequestedPermission
            // Exactly one permission is requested; answering it with PERMISSION_DENIED is what the
            // second launch is checked against.
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        // A fresh launch in the same test requests nothing, so the earlier answer outlives the
        // first activity instance.
        TestHost.launchToMain(rule).onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
    }
}
