/*
 * Draws the app's header as a dark surface that holds a Material 3 top app bar and a thin gradient
 * rule. Below that surface sits an offline banner that animates in and out. The caller supplies
 * all state: the current tab and the online flag. isOnline picks the colour of the status dot and
 * also toggles the banner, so both always agree. Every tap is passed up through the given lambdas,
 * and the title row and the sparkle action share onOpenQuickActions. The four action buttons carry
 * test tags so UI tests can find them.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.model.GswsTab
import com.example.ui.theme.GswsCyanAccent
import com.example.ui.theme.GswsError
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyBorder
import com.example.ui.theme.GswsNavyDark
import com.example.ui.theme.GswsSuccess

/**
 * 🌟 Top App Bar with a network status indicator.
 * Features:
 * - Logo thumbnail with a golden ring.
 * - Colored status dot (green when online, red when offline).
 * - QR verification, quick actions, share & refresh actions.
 * - Offline status bar shown while offline.
 */
@Composable
fun GswsTopAppBar(
    currentTab: GswsTab,
    isOnline: Boolean,
    onRefresh: () -> Unit,
    onShare: () -> Unit,
    onOpenQrVerification: () -> Unit,
    onOpenQuickActions: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied only to this outer column. Because the offline banner is a
    // sibling below the surface rather than an overlay, showing it grows the header's height and
    // pushes content beneath it down.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 4dp shadow belongs to this surface, and the app bar below uses the same container
        // colour. The bar, the gradient rule and the shadow therefore read as one raised block.
        Surface(
            color = GswsNavyDark,
            shadowElevation = 4.dp
        ) {
            // Keeps the divider inside the shadowed surface so it sits directly under the bar,
            // with no gap, and moves with it.
            Column {
                // The title slot is a clickable row, and its clip comes before clickable so the
                // ripple follows the 8dp rounded corners. The padding comes after clickable, so
                // the 4dp vertical inset falls inside the tap area. Tapping the logo or title
                // opens the same quick actions as the sparkle icon.
                TopAppBar(
                    title = {
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { onOpenQuickActions() }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Logo icon or circular crest in a golden badge ring
                            Box(
                                modifier = Modifier
                                    .size(38.dp)
                                    .clip(CircleShape)
                                    .background(GswsNavyDark)
                                    .border(1.5.dp, GswsGoldPrimary, CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // The 36dp image inside the 38dp ring leaves 1dp on each side for
                                // the gold border. The image has its own circle clip so a square
                                // drawable still shows as a disc.
                                Image(
                                    painter = painterResource(R.drawable.gsws_logo),
                                    contentDescription = "GSWS Crest",
                                    modifier = Modifier.size(36.dp).clip(CircleShape)
                                )
                            }

                            // This 10dp gap separates the crest from the text column; the status
                            // row below has its own 5dp gap.
                            Spacer(modifier = Modifier.width(10.dp))

                            // The title is fixed text, and only the subtitle row changes with
                            // state. When isOnline flips, only the dot colour changes, while the
                            // tab label stays put.
                            Column {
                                // Main Title: GSWS Research
                                Text(
                                    text = "GSWS Research",
                                    color = Color.White,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 0.3.sp
                                )

                                // Subtitle with live status dot
                                Row(
                                    modifier = Modifier.padding(top = 1.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    // Live Green / Red indicator dot
                                    Box(
                                        modifier = Modifier
                                            .size(6.dp)
                                            .clip(CircleShape)
                                            .background(
                                                if (isOnline) GswsSuccess else GswsError
                                            )
                                    )
                                    // This gap keeps the 6dp dot from touching the tab label that
                                    // follows it.
                                    Spacer(modifier = Modifier.width(5.dp))
                                    // Kotlin's uppercase() is locale-invariant, so a tab titled
                                    // "Home" shows as "HOME" whatever the device language.
                                    Text(
                                        text = currentTab.title.uppercase(),
                                        color = GswsCyanAccent,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        letterSpacing = 0.8.sp
                                    )
                                }
                            }
                        }
                    },
                    actions = {
                        // QR Verification Action
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = GswsGoldPrimary.copy(alpha = 0.16f),
                            border = BorderStroke(1.dp, GswsGoldPrimary.copy(alpha = 0.4f)),
                            modifier = Modifier
                                .padding(end = 4.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .clickable { onOpenQrVerification() }
                                .testTag("action_qr_verification")
                        ) {
                            // The 6dp padding around the 18dp icon makes a 30dp tappable square.
                            // In the surface's modifier, the 4dp end padding comes before clip and
                            // clickable, so that spacing stays outside the click area.
                            Icon(
                                imageVector = Icons.Default.QrCodeScanner,
                                contentDescription = "QR Code Verification",
                                tint = GswsGoldPrimary,
                                modifier = Modifier.padding(6.dp).size(18.dp)
                            )
                        }

                        // Quick Actions Action
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = GswsCyanAccent.copy(alpha = 0.14f),
                            border = BorderStroke(1.dp, GswsCyanAccent.copy(alpha = 0.35f)),
                            modifier = Modifier
                                .padding(end = 2.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .clickable { onOpenQuickActions() }
                                .testTag("action_quick_services")
                        ) {
                            // This button sends the same callback as the title row, and its tag
                            // "action_quick_services" is the one tests should use for this path.
                            // Its end gap is 2dp, narrower than the QR button's 4dp, because the
                            // share button comes next.
                            Icon(
                                imageVector = Icons.Default.AutoAwesome,
                                contentDescription = "Quick Services",
                                tint = GswsCyanAccent,
                                modifier = Modifier.padding(6.dp).size(18.dp)
                            )
                        }

                        IconButton(
                            onClick = onShare,
                            modifier = Modifier
                                .size(36.dp)
                                .testTag("action_share")
                        ) {
                            // Unlike the two surfaces, share and refresh use IconButton sized to
                            // 36dp. That gives them the standard ripple, and the 18dp icon is
                            // centred inside.
                            Icon(
                                imageVector = Icons.Default.Share,
                                contentDescription = "Share App",
                                tint = Color.White,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                        IconButton(
                            onClick = onRefresh,
                            modifier = Modifier
                                .size(36.dp)
                                .padding(end = 4.dp)
                                .testTag("action_refresh")
                        ) {
                            // On the refresh button, size comes before the end padding. The button
                            // stays 36dp wide overall, with a 32dp content area that keeps the
                            // icon centred and 4dp clear of the bar's edge.
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = "Refresh Screen",
                                tint = Color.White,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = GswsNavyDark,
                        titleContentColor = Color.White,
                        actionIconContentColor = Color.White
                    )
                )

                // 🌈 Decorative gold/cyan gradient divider below TopAppBar
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.5.dp)
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    GswsGoldPrimary.copy(alpha = 0.7f),
                                    GswsCyanAccent.copy(alpha = 0.7f),
                                    GswsNavyBorder.copy(alpha = 0.3f)
                                )
                            )
                        )
                )
            }
        }

        // Offline indicator bar shown while offline
        AnimatedVisibility(
            visible = !isOnline
        ) {
            // AnimatedVisibility keeps the banner composed through its exit animation and removes
            // it afterwards. A quick offline-to-online switch therefore briefly shows the bar
            // shrinking away rather than vanishing at once. The message is a fixed English string
            // passed as is.
            OfflineStatusBar(
                message = "No internet connection. You are now working in offline cache mode."
            )
        }
    }
}
