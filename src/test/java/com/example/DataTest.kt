/*
 * Robolectric tests for the data layer. They cover the messaging service writing pushes into the
 * inbox repository and registering new tokens, and the repository's ordering, read-state, replace
 * and delete rules. They also check how GswsUpdateManager turns Remote Config values set through
 * TestHost into up-to-date, optional or forced results. Because the database is shared by the
 * whole process, each test starts by emptying it.
 */
package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.notification.GswsNotificationRepository as Repo
import com.example.data.notification.InboxNotification
import com.example.util.GswsUpdateManager
import com.example.util.NotificationTokenRepository
import com.example.util.UpdateCheckResult
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class DataTest {
    /**
     * Only the push test uses the rule, to launch the main screen and find the new inbox item.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx get() = TestHost.context

    // The database is a process-wide singleton: every test starts from an empty table.
    @Before fun emptyInbox() = runBlocking { Repo.deleteAll(ctx) }

    private fun inbox() = runBlocking { Repo.observeAll(ctx).first() }
    private fun unread() = runBlocking { Repo.observeUnreadCount(ctx).first() }
    private fun row(id: String, at: Long, title: String = id) = InboxNotification(id, title, "body", receivedAt = at)
    /**
     * A freshly created service on each call, built through Robolectric's service lifecycle.
     */
    private fun service() = Robolectric.buildService(GswsMessagingService::class.java).create().get()

    @Test
    fun pushMessageLandsInInboxAndAlertsTab() {
        // A data-only message with id m1. Its fields map directly onto the row, with imageUrl null
        // and the row unread.
        service().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1")
                .setData(mapOf("title" to "Exam", "body" to "Friday 10:00", "deepLinkUrl" to "https://portal.example/intern"))
                .build()
        )
        val m = inbox().single()
        assertEquals(listOf("m1", "Exam", "Friday 10:00", "https://portal.example/intern", null, false),
            listOf(m.id, m.title, m.body, m.deepLinkUrl, m.imageUrl, m.isRead))

        TestHost.launchToMain(rule)
        rule.onNodeWithTag("nav_tab_notifications").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithTag("inbox_item_m1").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("inbox_unread_m1", useUnmergedTree = true).assertExists()
    }

    @Test
    fun newTokenIsRegistered() {
        service().onNewToken("tok")
        assertEquals("tok", NotificationTokenRepository.getRegisteredToken(ctx))
    }

    @Test
    fun notificationFieldsWinAndMissingIdBecomesReceiveTime() {
        val before = System.currentTimeMillis()
        // The gcm.n.* keys make this a notification message. Its title and body win over the data
        // title. With no message id, the id is the receive time in milliseconds, checked against
        // the before..now window.
        service().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").setData(
                mapOf("gcm.n.e" to "1", "gcm.n.title" to "Shown", "gcm.n.body" to "Text", "title" to "Data title")
            ).build()
        )
        val m = inbox().single()
        assertEquals("Shown" to "Text", m.title to m.body)
        assertTrue(m.id.toLong() in before..System.currentTimeMillis())
    }

    @Test
    fun inboxListsNewestFirstAndReinsertReplacesRow() = runBlocking {
        // Inserted with receivedAt 1, 3, 2, so the newest-first order is b, c, a.
        Repo.insert(ctx, row("a", 1))
        Repo.insert(ctx, row("b", 3))
        Repo.insert(ctx, row("c", 2))
        assertEquals(listOf("b", "c", "a"), inbox().map { it.id })
        Repo.markRead(ctx, "a")
        // Marking an unknown id changes nothing, so only b and c stay unread.
        Repo.markRead(ctx, "unknown")
        assertEquals(2, unread())
        // Reinserting id a replaces the old row instead of adding one. It comes back unread with
        // the new title and now sorts first at time 4.
        Repo.insert(ctx, row("a", 4, title = "Again"))
        val a = inbox().first()
        assertEquals(listOf("a", "Again", false), listOf(a.id, a.title, a.isRead))
        assertEquals(3 to 3, inbox().size to unread())
    }

    @Test
    fun inboxMarksAllReadAndDeletes() = runBlocking {
        // receivedAt values are 0, 1, 2, so after deleting b the order is c then a.
        listOf("a", "b", "c").forEachIndexed { i, id -> Repo.insert(ctx, row(id, i.toLong())) }
        Repo.markAllRead(ctx)
        assertEquals(0, unread())
        assertTrue(inbox().all { it.isRead })
        Repo.delete(ctx, "b")
        assertEquals(listOf("c", "a"), inbox().map { it.id })
        Repo.deleteAll(ctx)
        assertEquals(emptyList<InboxNotification>(), inbox())
    }

    // On the main thread as in the app; the fetch ends by failing or by the 4 s timeout on the looper's clock.
    private fun check(): UpdateCheckResult {
        // checkForUpdate runs on the Main dispatcher as in the app. The loop pumps the looper
        // until it completes, and runBlocking only collects the finished result.
        val result = CoroutineScope(Dispatchers.Main).async { GswsUpdateManager.checkForUpdate(ctx) }
        while (!result.isCompleted) { TestHost.idle(50); Thread.sleep(5) }
        return runBlocking { result.await() }
    }

    @Test
    fun updateCheckFollowsActivatedRemoteConfig() {
        TestHost.remoteConfig()
        // No config values at all gives UpToDate.
        assertEquals(UpdateCheckResult.UpToDate, check())

        TestHost.remoteConfig("latest_version_code" to "5", "update_message" to "v5 is out", "update_url" to "https://u.example/5")
        // latest_version_code 5 gives Optional carrying the message, URL and version 5.
        assertEquals(UpdateCheckResult.Optional("v5 is out", "https://u.example/5", 5), check())
        // Once version 5 is dismissed, the same config reports UpToDate.
        GswsUpdateManager.markVersionDismissed(ctx, 5)
        assertEquals(UpdateCheckResult.UpToDate, check())

        // Adding min_supported_version_code 2 gives Forced even though version 5 was dismissed.
        TestHost.remoteConfig("latest_version_code" to "5", "min_supported_version_code" to "2",
            "update_message" to "Update now", "update_url" to "https://u.example/2")
        assertEquals(UpdateCheckResult.Forced("Update now", "https://u.example/2"), check())
    }
}
