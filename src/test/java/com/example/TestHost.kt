/*
 * Stands in for the parts of the device that tests cannot reach through the UI: network state
 * through the connectivity shadow, the paused main looper clock, and the WebView engine's client
 * callbacks. launch sets the network, rebuilds Firebase the way process start would, and starts
 * MainActivity. launchToMain then completes the first page load, taps the skip button and runs the
 * delayed exit, so the main screen is showing. viewModel and webView fetch the activity's
 * GswsViewModel and its activeWebView, which the page-load helpers call into. remoteConfig must
 * run before launch for the app to see its values.
 */
package com.example

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.ui.GswsViewModel
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.google.firebase.provider.FirebaseInitProvider
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/** The host's part under Robolectric: the device's network, the clock and the WebView engine's page loads. */
object TestHost {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The non-null assertion fails at first use if the shadow supplies no ConnectivityManager.
     */
    private val connectivity get() = context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * The active network is kept and only its capabilities change: online adds
     * NET_CAPABILITY_INTERNET, offline leaves the set empty. Every registered callback is then
     * told onAvailable or onLost, iterating over a copy of the callback collection.
     */
    fun setOnline(online: Boolean) {
        val cm = connectivity
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.toList().forEach {
            if (online) it.onAvailable(cm.activeNetwork!!) else it.onLost(cm.activeNetwork!!)
        }
    }

    /**
     * Advances the paused main looper clock by ms and runs the tasks that fall due; idle(0) runs
     * only what is already due.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun launch(online: Boolean = true): ActivityScenario<MainActivity> {
        setOnline(online)
        // A fresh process: Android creates the manifest's FirebaseInitProvider before the activity.
        FirebaseApp.clearInstancesForTest()
        // Creates the provider and calls its onCreate, which sets up the default FirebaseApp; the
        // authority string has to be the one the provider is registered under.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.example.firebaseinitprovider")
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun viewModel(scenario: ActivityScenario<MainActivity>): GswsViewModel {
        lateinit var vm: GswsViewModel
        // ViewModelProvider returns the instance already in the activity's ViewModelStore under
        // the default key, so the tests and the activity share one view model.
        scenario.onActivity { vm = ViewModelProvider(it)[GswsViewModel::class.java] }
        return vm
    }

    /**
     * Throws if the composition has not yet attached a WebView, so call it only after the activity
     * has composed.
     */
    fun webView(vm: GswsViewModel): WebView = vm.activeWebView!!

    /** The engine finishes the page that was asked for. */
    fun finishPageLoad(vm: GswsViewModel, url: String = shadowOf(webView(vm)).lastLoadedUrl) {
        val view = webView(vm)
        shadowOf(view).webViewClient.onPageStarted(view, url, null)
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        shadowOf(view).webViewClient.onPageFinished(view, url)
    }

    /** The engine reports a main-frame (or sub-resource) load error. */
    fun failPageLoad(vm: GswsViewModel, description: String, mainFrame: Boolean = true) {
        val view = webView(vm)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(shadowOf(view).lastLoadedUrl)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = description
        }
        shadowOf(view).webViewClient.onReceivedError(view, request, error)
    }

    /** Leaves [values] as Remote Config's activated configs on the device, then restarts Firebase. */
    fun remoteConfig(vararg values: Pair<String, String>) {
        // The file name is built from the google_app_id resource, and the JSON keys match what
        // Remote Config reads as its activated configs; with no values the file is deleted,
        // leaving no activated configs.
        val file = File(context.filesDir, "frc_${context.getString(R.string.google_app_id)}_firebase_activate.json")
        if (values.isEmpty()) file.delete() else file.writeText(
            JSONObject()
                .put("configs_key", JSONObject(values.toMap()))
                .put("fetch_time_key", System.currentTimeMillis())
                .put("abt_experiments_key", JSONArray())
                .put("personalization_metadata_key", JSONObject())
                .put("template_version_number_key", 1L)
                .toString()
        )
        // The storage and cache singletons are cleared before FirebaseApp is rebuilt, so the new
        // app reads the file from disk instead of reusing configs from an earlier test.
        ConfigStorageClient.clearInstancesForTest()
        ConfigCacheClient.clearInstancesForTest()
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(context)
    }

    /** Launch to the main screen: the page loads, the animation is skipped, the exit delay passes. */
    fun launchToMain(rule: ComposeTestRule, online: Boolean = true): ActivityScenario<MainActivity> {
        val scenario = launch(online)
        // Waiting first lets the activity compose and create its WebView, which viewModel and
        // finishPageLoad rely on.
        rule.waitForIdle()
        val vm = viewModel(scenario)
        finishPageLoad(vm)
        rule.onNodeWithTag("launch_skip").performClick()
        // Compose's idle wait does not move the paused looper clock, so idle(300) advances it
        // explicitly; the second waitForIdle lets the resulting screen change recompose.
        idle(300)
        rule.waitForIdle()
        return scenario
    }
}
