/*
 * Plays a timed launch sequence and reports its end through one callback. A single LaunchedEffect
 * fades the crest in, scales it up and then fades the title in, while a fixed timer decides when
 * finish runs; the Skip button calls the same finish, and a shared flag keeps the callback from
 * running twice.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.GswsGoldPrimary
import com.example.ui.theme.GswsNavyDark
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Launch screen: the crest in a gold ring and the title animate in; the callback fires once after
 * 2.5 s (inside the ViewModel's 4 s failsafe), or at once on Skip.
 */
@Composable
fun GswsSignatureLaunchAnimation(onAnimationCompleted: () -> Unit) {
    // LaunchedEffect(Unit) never restarts, so the timer reads the callback through this state and
    // calls the newest one passed in, not the first.
    val onDone by rememberUpdatedState(onAnimationCompleted)
    // Shared by Skip and the timer, so the callback runs only once overall
    val completed = remember { mutableStateOf(false) }
    val finish = {
        if (!completed.value) {
            completed.value = true
            onDone()
        }
    }
    val crestAlpha = remember { Animatable(0f) }
    val crestScale = remember { Animatable(0.6f) }
    val titleAlpha = remember { Animatable(0f) }

    // If this screen leaves composition first, the effect is cancelled and the timer never calls
    // finish.
    LaunchedEffect(Unit) {
        // Animations run in children; the fixed delay sets the total time
        launch { crestAlpha.animateTo(1f, tween(700)) }
        // Scaling takes 900 ms before the title's 600 ms fade starts, so the title is fully shown
        // at 1500 ms, before the 2500 ms timer; the 700 ms crest fade runs alongside.
        launch {
            crestScale.animateTo(1f, tween(900, easing = FastOutSlowInEasing))
            titleAlpha.animateTo(1f, tween(600))
        }
        delay(2500)
        finish()
    }

    Box(Modifier.fillMaxSize().background(GswsNavyDark)) {
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            // graphicsLayer comes first, so clip, ring and image fade and scale together; scaling
            // leaves layout alone, so the box keeps its 128dp space while drawn at 0.6 × 128 =
            // 76.8dp at the start.
            Box(
                Modifier
                    .graphicsLayer {
                        alpha = crestAlpha.value
                        scaleX = crestScale.value
                        scaleY = crestScale.value
                    }
                    .size(128.dp)
                    .clip(CircleShape)
                    .border(2.dp, GswsGoldPrimary, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A 120dp image in the 128dp ring leaves 4dp on each side, so a 2dp gap separates
                // the crest from the 2dp gold border.
                Image(
                    painter = painterResource(R.drawable.gsws_logo),
                    contentDescription = "GSWS Crest",
                    modifier = Modifier.size(120.dp).clip(CircleShape)
                )
            }
            Spacer(Modifier.height(20.dp))
            Text(
                "GSWS Research",
                Modifier.graphicsLayer { alpha = titleAlpha.value },
                color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold
            )
        }
        // statusBarsPadding keeps Skip below the status bar; a tap after the timer has fired does
        // nothing, since finish checks the flag.
        TextButton(
            onClick = { finish() },
            modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(12.dp)
                .testTag("launch_skip")
        ) { launchSkipLabel() }
    }
}
