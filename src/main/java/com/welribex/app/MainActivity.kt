/*
 * Hosts the app's whole Compose UI. It applies the stored language before creation, then builds a
 * navigation graph whose screens read state flows from MainViewModel and call back into it. The
 * preview and edit routes take no arguments; they read the view model's editingContact, so
 * setEditingContact must run before navigating to them. Two flows are collected once for the life
 * of the composition: one shows toasts and one recreates the activity on a language change. Banner
 * actions become outgoing intents with a fallback URL, and downloaded update APKs go to the system
 * installer through a FileProvider URI.
 */
package com.welribex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.welribex.app.data.model.BannerConfig
import com.welribex.app.ui.screens.CardEditScreen
import com.welribex.app.ui.screens.ContactPreviewScreen
import com.welribex.app.ui.screens.ContactsScreen
import com.welribex.app.ui.screens.ExportSelectScreen
import com.welribex.app.ui.screens.HomeScreen
import com.welribex.app.ui.screens.MainViewModel
import com.welribex.app.ui.screens.StatsScreen
import com.welribex.app.ui.theme.WelribexTheme
import com.welribex.app.util.LanguageManager
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Apply stored language before the activity is created.
        // attachBaseContext is synchronous, so the stored language is read with runBlocking.
        val lang = runBlocking {
            // Only the first emitted language is read here. Later changes reach this point again
            // through recreate(), which is triggered by languageChanged below.
            LanguageManager.getLanguageFlow(newBase).first()
        }
        super.attachBaseContext(LanguageManager.applyLanguage(newBase, lang))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            WelribexTheme {
                // viewModel() with no owner uses the activity as its store owner, so every route
                // below shares this one instance and its editingContact.
                val viewModel: MainViewModel = viewModel()
                val navController = rememberNavController()
                // Each collected value is read inside the route lambdas, so a new emission
                // recomposes whichever screen currently shows it.
                val allContacts by viewModel.allContacts.collectAsState()
                val currentLanguage by viewModel.currentLanguage.collectAsState()
                val editingContact by viewModel.editingContact.collectAsState()
                val editingContactHistory by viewModel.editingContactHistory.collectAsState()
                val bannerConfig by viewModel.bannerConfig.collectAsState()
                val showUpdateDialog by viewModel.showUpdateDialog.collectAsState()
                val updateApkUrl by viewModel.updateApkUrl.collectAsState()
                val downloadProgress by viewModel.downloadProgress.collectAsState()
                val isDownloading by viewModel.isDownloading.collectAsState()
                val downloadPath by viewModel.downloadPath.collectAsState()
                // Keeps bookmarks current for getBookmarkedAddressForContact
                viewModel.bookmarks.collectAsState()

                // Show toast messages from VM
                LaunchedEffect(Unit) {
                    // LaunchedEffect(Unit) starts this collector once when the content enters
                    // composition. collect suspends for as long as the composition lives, so
                    // messages are not dropped between recompositions.
                    viewModel.toastMessage.collect { msg ->
                        Toast.makeText(this@MainActivity, msg, Toast.LENGTH_SHORT).show()
                    }
                }

                // Restart activity when language changes to apply new strings immediately
                LaunchedEffect(Unit) {
                    viewModel.languageChanged.collect {
                        // Recreating runs attachBaseContext again, which reads the newly stored
                        // language and rebuilds every string resource.
                        recreate()
                    }
                }

                NavHost(
                    navController = navController,
                    startDestination = "home",
                    modifier = Modifier.fillMaxSize()
                ) {
                    composable("home") {
                        // The activity is the remember key, so HomeScreen gets the same banner
                        // callback instance on every recomposition instead of a new lambda each
                        // time.
                        val activity = this@MainActivity
                        // Update flow: "update now" persists the accepted version and then
                        // downloads from updateApkUrl. Install hands downloadPath to installApk
                        // and then clears the download state. "Later" only clears the state.
                        HomeScreen(
                            contacts = allContacts,
                            currentLanguage = currentLanguage,
                            onLanguageToggle = { viewModel.toggleLanguage() },
                            onStatsClick = {
                                if (allContacts.any { it.cashAmount != 0.0 }) {
                                    // Stats open only if at least one contact has a non-zero
                                    // cashAmount. For example, if every contact has 0.0, a toast
                                    // appears and no navigation happens.
                                    navController.navigate("stats")
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.no_stats_data), Toast.LENGTH_SHORT).show()
                                }
                            },
                            onCardClick = { contact ->
                                viewModel.setEditingContact(contact)
                                navController.navigate("preview")
                            },
                            onContactsClick = { navController.navigate("contacts") },
                            onExportImageClick = { navController.navigate("export") },
                            bannerConfig = bannerConfig,
                            onBannerClick = remember(activity) { { action -> activity.handleBannerAction(action) } },
                            showUpdateDialog = showUpdateDialog,
                            onUpdateNow = {
                                viewModel.acceptUpdateAndPersistVersion()
                                viewModel.startDownload(updateApkUrl)
                            },
                            onUpdateLater = { viewModel.clearDownloadState() },
                            downloadProgress = downloadProgress,
                            isDownloading = isDownloading,
                            downloadPath = downloadPath,
                            onInstallClick = {
                                installApk(downloadPath)
                                viewModel.clearDownloadState()
                            },
                            onAddNewClick = { navController.navigate("edit_new") }
                        )
                    }

                    // There is no route argument; the screen shows whatever editingContact was set
                    // by a card click or by the contacts list.
                    composable("preview") {
                        ContactPreviewScreen(
                            contact = editingContact,
                            history = editingContactHistory,
                            onBack = { navController.popBackStack() },
                            onDelete = { contact ->
                                viewModel.deleteContact(contact)
                                navController.popBackStack()
                            },
                            onEdit = {
                                navController.navigate("edit")
                            }
                        )
                    }

                    // Handle Add New flow
                    composable("edit_new") {
                        // A null editingContact and a null onDelete put the editor in create mode.
                        // existingContacts is still passed so the screen can compare the new entry
                        // against saved ones.
                        CardEditScreen(
                            editingContact = null,
                            existingContacts = allContacts,
                            onSave = { contact ->
                                viewModel.saveContact(contact)
                                navController.popBackStack()
                            },
                            onDelete = null,
                            onBack = { navController.popBackStack() }
                        )
                    }

                    // Handle Edit flow (from Preview screen)
                    composable("edit") {
                        // Save writes the contact and sets it as editingContact again, so the
                        // preview screen underneath shows the edited values once this entry is
                        // popped. Delete also clears editingContact before popping.
                        CardEditScreen(
                            editingContact = editingContact,
                            bookmarkedAddress = viewModel.getBookmarkedAddressForContact(editingContact?.id),
                            history = editingContactHistory,
                            existingContacts = allContacts,
                            onSave = { contact ->
                                viewModel.saveContact(contact)
                                viewModel.setEditingContact(contact)
                                navController.popBackStack()
                            },
                            onDelete = if (editingContact != null) { 
                                { contact -> viewModel.deleteContact(contact); viewModel.setEditingContact(null); navController.popBackStack() } 
                            } else null,
                            onBack = { navController.popBackStack() }
                        )
                    }

                    composable("contacts") {
                        // Choosing a contact here follows the same path as a home card: set
                        // editingContact, then open preview.
                        ContactsScreen(
                            contacts = allContacts,
                            onBack = { navController.popBackStack() },
                            onViewContact = { contact ->
                                viewModel.setEditingContact(contact)
                                navController.navigate("preview")
                            }
                        )
                    }

                    composable("export") {
                        // The composition's context is handed to the export call, and the route
                        // pops right after that call returns.
                        val context = LocalContext.current
                        ExportSelectScreen(
                            contacts = allContacts,
                            onExport = { selectedContacts ->
                                viewModel.exportContactsAsImages(context, selectedContacts)
                                navController.popBackStack()
                            },
                            onBack = { navController.popBackStack() }
                        )
                    }

                    composable("stats") {
                        // Stats is reached only through the cashAmount check on the home route.
                        StatsScreen(
                            contacts = allContacts,
                            onBack = { navController.popBackStack() }
                        )
                    }
                }
            }
        }
    }

    /**
     * Dispatches on action.type. A null action does nothing. Any exception thrown while parsing or
     * starting an intent, such as a malformed URI or no app to handle it, falls through to
     * fallbackUrl.
     */
    private fun handleBannerAction(action: BannerConfig.Action?) {
        if (action == null) return
        try {
            when (action.type) {
                "scheme" -> {
                    // target: deeplink URI, opened only as a browsable link to another app. If it
                    // cannot be opened, fallbackUrl is used.
                    startActivity(Intent.parseUri(action.target, Intent.URI_INTENT_SCHEME).apply {
                        // Adding CATEGORY_BROWSABLE and clearing component and selector leave the
                        // parsed intent to implicit resolution among activities that accept
                        // browsable links, so the URI cannot name a specific component.
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    })
                }
                "app" -> {
                    // target: Android package name, e.g. "com.example.app"
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        // The market scheme opens the store listing for that package. If no app
                        // handles it, the exception goes to the catch, which tries fallbackUrl.
                        data = Uri.parse("market://details?id=${action.target}")
                    }
                    startActivity(intent)
                }
                "url" -> {
                    // target: direct URL
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.target)))
                }
                else -> {
                    // Unknown types skip straight to the fallback. A null or empty fallbackUrl
                    // means nothing is opened.
                    val fallback = action.fallbackUrl
                    if (!fallback.isNullOrEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallback)))
                    }
                }
            }
        } catch (_: Exception) {
            // The fallback is tried once, and a second failure is swallowed, so a bad banner
            // action never crashes the activity.
            val fallback = action.fallbackUrl
            if (!fallback.isNullOrEmpty()) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallback)))
                } catch (_: Exception) {
                    // Ignore — nothing we can do if even the fallback fails
                }
            }
        }
    }

    private fun installApk(filePath: String?) {
        // Returns silently when there is no download path yet or the file is gone, for example
        // after it was cleared or deleted.
        filePath ?: return
        val file = File(filePath)
        if (!file.exists()) return
        // The authority must match a FileProvider declared as packageName plus ".fileprovider".
        // FileProvider throws IllegalArgumentException if the file lies outside that provider's
        // configured paths.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI, which it
            // could not open otherwise. The MIME type marks the file as an APK so the package
            // installer handles it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        startActivity(intent)
    }
}
