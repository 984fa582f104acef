/*
 * Draws one bottom-bar item per GswsTab, highlighting the one equal to selectedTab and reporting
 * taps through onTabSelected without changing the selection itself; the caller must pass the new
 * tab back in. Only the NOTIFICATIONS icon is wrapped in a badge box, fed by unreadNotifications.
 */
package com.example.ui.components

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.example.model.GswsTab
import com.example.ui.theme.GswsError
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsOffWhite

/**
 * Bottom bar with one item per tab; the Alerts tab carries the unread badge.
 */
@Composable
fun GswsBottomNavigation(
    selectedTab: GswsTab,
    onTabSelected: (GswsTab) -> Unit,
    unreadNotifications: Int
) {
    NavigationBar(containerColor = GswsNavyDark, contentColor = Color.White) {
        // Items follow the enum's declaration order, so reordering the enum reorders the bar.
        GswsTab.entries.forEach { tab ->
            val selected = tab == selectedTab
            // Tapping the tab that is already selected still calls onTabSelected.
            NavigationBarItem(
                selected = selected,
                onClick = { onTabSelected(tab) },
                modifier = Modifier.testTag(tab.testTag),
                icon = {
                    val icon = if (selected) tab.selectedIcon else tab.unselectedIcon
                    if (tab == GswsTab.NOTIFICATIONS) {
                        // Badge only appears while there are unread alerts
                        BadgedBox(badge = {
                            if (unreadNotifications > 0) {
                                // Shows the raw count, e.g. 3 as "3"; a count of 0 or below leaves
                                // the badge slot empty, so only the icon shows.
                                Badge(
                                    modifier = Modifier.testTag("nav_unread_badge"),
                                    containerColor = GswsError,
                                    contentColor = Color.White
                                ) { Text(unreadNotifications.toString()) }
                            }
                        }) {
                            // The tab title is both the icon's accessibility description and the
                            // visible label.
                            Icon(icon, contentDescription = tab.title)
                        }
                    } else {
                        Icon(icon, contentDescription = tab.title)
                    }
                },
                label = { Text(tab.title) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = GswsGoldPrimary,
                    selectedTextColor = GswsGoldPrimary,
                    indicatorColor = GswsGoldPrimary.copy(alpha = 0.16f),
                    unselectedIconColor = GswsOffWhite.copy(alpha = 0.7f),
                    unselectedTextColor = GswsOffWhite.copy(alpha = 0.7f)
                )
            )
        }
    }
}
