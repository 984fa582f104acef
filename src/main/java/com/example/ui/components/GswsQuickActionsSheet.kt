/*
 * Shows a modal bottom sheet of portal shortcuts and passes every user choice back through three
 * callbacks instead of acting on it itself. A fixed list of four QuickActionItem entries supplies
 * the title, subtitle, url, icon and tint for each link row, and a LazyColumn renders these rows
 * below a header and a verification banner. Tapping a row hands its url to onNavigate and then
 * calls onDismiss. Tapping the banner calls onDismiss and then onOpenQrVerification, while the
 * close button and the sheet's own dismiss request both call only onDismiss. The composable keeps
 * no visibility state, so the caller decides whether the sheet stays in composition.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Domain
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.GswsCyanAccent
import com.example.ui.theme.GswsGoldLight
import com.example.ui.theme.GswsGoldNeon
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyCard
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsNavySurface
import com.example.ui.theme.GswsOffWhite

/**
 * Modal bottom sheet presenting the official candidate and college portals.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GswsQuickActionsSheet(
    onDismiss: () -> Unit,
    onNavigate: (String) -> Unit,
    onOpenQrVerification: () -> Unit
) {
    // With partial expansion skipped, the sheet has only a hidden and a fully expanded state, so
    // it opens at full height instead of stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // This list is built during composition from constants and is the only source of the link
    // rows. Its order is the display order. Each title also feeds the row's test tag, so titles
    // need to stay distinct for the tags to be unique.
    val gswsActions = listOf(
        QuickActionItem(
            title = "Candidate Login",
            subtitle = "Candidate dashboard & examination status",
            url = "https://portal.example/candidate/login",
            icon = Icons.AutoMirrored.Filled.Login,
            accentColor = GswsGoldPrimary
        ),
        QuickActionItem(
            title = "Candidate Registration",
            subtitle = "Direct candidate application & onboarding",
            url = "https://apply.portal.example/candidate/register",
            icon = Icons.Default.HowToReg,
            accentColor = GswsCyanAccent
        ),
        QuickActionItem(
            title = "College Login",
            subtitle = "Affiliated institutions and nodal coordinators",
            url = "https://apply.portal.example/college/login",
            icon = Icons.Default.AccountBalance,
            accentColor = Color(0xFFA78BFA) // violet
        ),
        QuickActionItem(
            title = "College Registration",
            subtitle = "Institutional onboarding for colleges & universities",
            url = "https://apply.portal.example/college/register",
            icon = Icons.Default.Domain,
            accentColor = Color(0xFF34D399) // emerald green
        )
    )

    // onDismissRequest fires when the user swipes the sheet down or taps the scrim. It only
    // forwards to onDismiss, so the sheet goes away only once the caller stops composing it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = GswsNavyDark,
        contentColor = Color.White,
        modifier = Modifier.testTag("quick_actions_bottom_sheet")
    ) {
        // The 20 dp horizontal padding applies to the header, the banner and the list alike, so
        // all three share the same left edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // Bottom Sheet Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Grouping the logo and the titles into one inner Row lets SpaceBetween in the
                // parent push only the close button to the far end.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // The 36 dp circle with a 1 dp gold border frames a 32 dp image. This leaves
                    // about 2 dp of navy on each side between the logo and the border, and the
                    // clip keeps the background inside the circle.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(GswsNavyDark)
                            .border(1.dp, GswsGoldPrimary, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(R.drawable.gsws_logo),
                            contentDescription = "Acme Crest",
                            modifier = Modifier.size(32.dp).clip(CircleShape)
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "Official Acme Portals",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "Candidate & Institutional Access",
                            color = GswsCyanAccent,
                            fontSize = 12.sp
                        )
                    }
                }
                // The close button calls onDismiss directly, which is the same path as a swipe or
                // a scrim tap.
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close Sheet",
                        tint = GswsGoldLight
                    )
                }
            }

            Spacer(Modifier.height(14.dp))

            // Highlight box: direct verification portal
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = GswsNavySurface,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onDismiss(); onOpenQrVerification() }
                    .testTag("quick_qr_verify_banner")
            ) {
                // The clickable sits on the enclosing Surface, so the whole banner is one tap
                // target. It calls onDismiss before onOpenQrVerification, which is the reverse of
                // the order the link rows use, so the caller learns of the dismissal first.
                Row(
                    modifier = Modifier.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.QrCodeScanner,
                        contentDescription = "QR Code matrix check",
                        tint = GswsGoldNeon,
                        modifier = Modifier.size(32.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    // A weight of 1f gives this text column whatever width is left after the fixed
                    // 32 dp icon, the 12 dp spacer and the 18 dp arrow. This keeps the arrow
                    // pinned to the end and lets a long subtitle wrap instead of pushing the arrow
                    // off.
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "Certificate Verification Portal",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                        Text(
                            text = "Validate degree identity via standard Credex matrix",
                            fontSize = 11.sp,
                            color = GswsOffWhite
                        )
                    }
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = "Go",
                        tint = GswsCyanAccent,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }

            // Equal 14 dp gaps above the banner and below it set the banner off from the header
            // and from the divider.
            Spacer(Modifier.height(14.dp))
            HorizontalDivider(color = GswsNavyCard, thickness = 1.dp)
            Spacer(Modifier.height(8.dp))

            // Quick link rows
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 28.dp)
            ) {
                // Each entry renders one row followed by one divider, so the four entries give
                // four rows, and a divider also follows the last row. The tag replaces spaces with
                // underscores before lowercasing, so "College Registration" becomes
                // quick_action_item_college_registration. The padding comes after clickable in the
                // modifier chain, so the 14 dp vertical padding falls inside the touch area.
                items(gswsActions) { action ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The url goes to the caller before onDismiss runs. The sheet
                                // itself opens nothing and does not check the url.
                                onNavigate(action.url)
                                onDismiss()
                            }
                            .testTag("quick_action_item_${action.title.replace(" ", "_").lowercase()}")
                            .padding(vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon's content description reuses the row title, so accessibility
                        // services read each icon by the name of its row.
                        Icon(
                            imageVector = action.icon,
                            contentDescription = action.title,
                            tint = action.accentColor,
                            modifier = Modifier.size(24.dp)
                        )
                        // The 24 dp icon plus this 14 dp spacer gives a 38 dp indent for the text,
                        // which the divider below each row matches.
                        Spacer(Modifier.width(14.dp))
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = action.title,
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp
                            )
                            Text(
                                text = action.subtitle,
                                color = GswsOffWhite,
                                fontSize = 11.sp
                            )
                        }
                        // At 14 dp this trailing icon stays smaller than the 24 dp leading icon.
                        // Because the weighted text column absorbs the spare width, the icon
                        // always lines up at the row's end.
                        Icon(
                            imageVector = Icons.Default.OpenInNew,
                            contentDescription = "Open in browser",
                            tint = GswsCyanAccent,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                    // The 38 dp start inset equals the leading icon's width plus the spacer, so
                    // each thin divider starts under the text column and not under the icon.
                    // Changing either size without changing this inset would misalign the
                    // dividers.
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 38.dp),
                        color = GswsNavyCard,
                        thickness = 0.5.dp
                    )
                }
            }
        }
    }
}
