/*
 * Shows the stored notifications as a live list and turns header buttons, taps and delete icons
 * into repository writes. The list comes from observeAll, collected only while the screen's
 * lifecycle is at least STARTED; each write is launched in a coroutine scope tied to this
 * composable, and the changed list then arrives through the same flow instead of being edited
 * here. An empty list, including the moment before the first emission, shows a placeholder
 * instead.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.notification.GswsNotificationRepository
import com.example.data.notification.InboxNotification
import com.example.ui.theme.GswsCyanAccent
import com.example.ui.theme.GswsDarkTextSecondary
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyBorder
import com.example.ui.theme.GswsNavyCard
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsNavySurface
import com.example.ui.theme.GswsOffWhite
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/**
 * Alerts tab: the local notification inbox, live from the repository.
 */
@Composable
fun GswsNotificationInboxScreen(onOpenNotification: (InboxNotification) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on context, so recomposition reuses one flow; a new flow, and a new query, is made
    // only when the context changes.
    val flow = remember(context) { GswsNotificationRepository.observeAll(context) }
    val notifications by flow.collectAsStateWithLifecycle(initialValue = emptyList())

    Column(Modifier.fillMaxSize().background(GswsNavyDark)) {
        // Header with bulk actions
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "Notifications", Modifier.weight(1f),
                color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold
            )
            // Coroutines from rememberCoroutineScope are cancelled when the screen leaves
            // composition, and a write still running is cancelled with them.
            TextButton(
                onClick = { scope.launch { GswsNotificationRepository.markAllRead(context) } },
                modifier = Modifier.testTag("inbox_mark_all_read")
            ) { Text("Mark all read", color = GswsCyanAccent, fontSize = 12.sp) }
            TextButton(
                onClick = { scope.launch { GswsNotificationRepository.deleteAll(context) } },
                modifier = Modifier.testTag("inbox_clear_all")
            ) { Text("Clear all", color = GswsGoldPrimary, fontSize = 12.sp) }
        }
        HorizontalDivider(color = GswsNavyBorder)

        // Depends on the current list, so after Clear all the placeholder replaces the list on the
        // next emission.
        if (notifications.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No notifications yet", Modifier.testTag("inbox_empty"), color = GswsOffWhite)
            }
        } else LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Ids are the table's primary key, so the keys are unique as LazyColumn requires; on a
            // tap, markRead is only launched, so onOpenNotification gets the item as it was, with
            // isRead possibly still false.
            items(notifications, key = { it.id }) { item ->
                // Tapping marks the item read and hands it to the caller
                Surface(
                    onClick = {
                        scope.launch { GswsNotificationRepository.markRead(context, item.id) }
                        onOpenNotification(item)
                    },
                    modifier = Modifier.fillMaxWidth().testTag("inbox_item_${item.id}"),
                    shape = RoundedCornerShape(12.dp),
                    color = if (item.isRead) GswsNavySurface else GswsNavyCard
                ) {
                    Row(Modifier.padding(start = 12.dp, top = 12.dp, bottom = 12.dp)) {
                        // Unread items get an 8dp dot offset 6dp down beside the bold title; read
                        // items have no dot, a lighter Surface color and a normal-weight title.
                        if (!item.isRead) {
                            Box(
                                Modifier.padding(top = 6.dp, end = 10.dp).size(8.dp).clip(CircleShape)
                                    .background(GswsCyanAccent).testTag("inbox_unread_${item.id}")
                            )
                        }
                        // Weight 1f gives the text all width not taken by the dot and the delete
                        // button.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            Text(
                                item.title, color = Color.White, fontSize = 15.sp,
                                fontWeight = if (item.isRead) FontWeight.Normal else FontWeight.Bold
                            )
                            Text(item.body, color = GswsOffWhite, fontSize = 13.sp)
                            // receivedAt is read as milliseconds since the epoch and shown as a
                            // medium date and short time in the device's default locale.
                            Text(
                                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                                    .format(Date(item.receivedAt)),
                                color = GswsDarkTextSecondary, fontSize = 11.sp
                            )
                        }
                        // The delete button sits inside the clickable Surface and takes its own
                        // taps, so deleting neither marks the item read nor opens it.
                        IconButton(
                            onClick = { scope.launch { GswsNotificationRepository.delete(context, item.id) } },
                            modifier = Modifier.testTag("inbox_delete_${item.id}")
                        ) { Icon(Icons.Default.Delete, "Delete notification", tint = GswsOffWhite) }
                    }
                }
            }
        }
    }
}
