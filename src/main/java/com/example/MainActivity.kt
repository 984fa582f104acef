/*
 * Starts the app's Compose UI inside the app theme and gives it one ViewModel; by viewModels()
 * ties that ViewModel to this activity, so it outlives rotation while onCreate rebuilds the
 * content.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.example.ui.GswsMainScreen
import com.example.ui.GswsViewModel
import com.example.ui.theme.MyApplicationTheme

/** The launcher activity: hosts the Compose root with the app's one GswsViewModel. */
class MainActivity : ComponentActivity() {
    private val viewModel: GswsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                GswsMainScreen(viewModel)
            }
        }
    }
}
