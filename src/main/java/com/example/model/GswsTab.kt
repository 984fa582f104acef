package com.example.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AssignmentTurnedIn
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Represents a single bottom navigation item in the 4-tab navigation system.
 *
 * @property selectedIcon  Icon shown when the tab is active.
 * @property unselectedIcon Icon shown when the tab is inactive.
 * @property testTag       Accessibility test tag.
 * @property screenType    Whether this tab renders a WebView ([GswsTabType.WEB]) or a native Compose screen ([GswsTabType.NATIVE]).
 * @property defaultUrl    The URL loaded when this tab is first selected (null for [GswsTabType.NATIVE] tabs).
 */
// BASE_URL is a const, inlined at compile time, so the entries never touch the uninitialised companion.
@Suppress("UNINITIALIZED_ENUM_COMPANION")
enum class GswsTab(
    val title: String,
    val screenType: GswsTabType,
    val defaultUrl: String?,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val testTag: String
) {
    HOME(
        title = "Home",
        screenType = GswsTabType.WEB,
        defaultUrl = "${BASE_URL}/",
        selectedIcon = Icons.Filled.Home,
        unselectedIcon = Icons.Outlined.Home,
        testTag = "nav_tab_home"
    ),
    ATTENDANCE(
        title = "Attendance",
        screenType = GswsTabType.WEB,
        defaultUrl = "$BASE_URL/intern/attendance",
        selectedIcon = Icons.Filled.AssignmentTurnedIn,
        unselectedIcon = Icons.Outlined.AssignmentTurnedIn,
        testTag = "nav_tab_attendance"
    ),
    /**
     * The only NATIVE tab, so defaultUrl is null. Callers must check screenType before using
     * defaultUrl.
     */
    NOTIFICATIONS(
        title = "Alerts",
        screenType = GswsTabType.NATIVE,
        defaultUrl = null,
        selectedIcon = Icons.Filled.Notifications,
        unselectedIcon = Icons.Outlined.Notifications,
        testTag = "nav_tab_notifications"
    ),
    /**
     * Titled "Intern", but it loads the same login URL as CANDIDATE_LOGIN_URL and
     * SCHOLAR_INTERN_LOGIN_URL.
     */
    PROFILE(
        title = "Intern",
        screenType = GswsTabType.WEB,
        defaultUrl = "$BASE_URL/intern/login",
        selectedIcon = Icons.Filled.AccountCircle,
        unselectedIcon = Icons.Outlined.AccountCircle,
        testTag = "nav_tab_profile"
    );

    companion object {
        /**
         * Every route below is built from this value, which has no trailing slash, so each path
         * adds its own "/". Changing it moves every tab and route URL.
         */
        const val BASE_URL = "https://portal.example"

        // Authentication Routes
        const val CANDIDATE_LOGIN_URL = "${BASE_URL}/intern/login"
        const val COLLEGE_LOGIN_URL = "${BASE_URL}/college/login"
        const val DIRECT_CANDIDATE_LOGIN_URL = "${BASE_URL}/candidate/login"
        const val SCHOLAR_INTERN_LOGIN_URL = "${BASE_URL}/intern/login"

        // Registration Routes
        const val COLLEGE_REGISTER_URL = "${BASE_URL}/college/register"
        const val DIRECT_CANDIDATE_REGISTER_URL = "${BASE_URL}/candidate/register"

        // Portal & Dashboard Routes
        const val PORTAL_BASE_URL = "${BASE_URL}/intern"
        const val INTERN_ATTENDANCE_URL = "${BASE_URL}/intern/attendance"
        /**
         * Same value as INTERN_ATTENDANCE_URL and the ATTENDANCE tab's defaultUrl.
         */
        const val ATTENDANCE_TARGET_URL = "${BASE_URL}/intern/attendance"

        // Verification Routes
        const val VERIFY_CERTIFICATE_URL = "${BASE_URL}/verify"
    }
}
