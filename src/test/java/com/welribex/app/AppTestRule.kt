package com.welribex.app

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.welribex.app.data.database.AppDatabase
import com.welribex.app.data.model.Contact
import com.welribex.app.ui.screens.MainViewModel
import com.welribex.stubs.StubServer
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Serves a release JSON (and whatever a test adds to [site]) from the stub server and points the
 * app's server setting at it before MainActivity starts. The per-process ViewModel factory,
 * database and DataStore are dropped, which would otherwise outlive Robolectric's application
 * between tests.
 */
class AppSetup(private val latestVersionCode: Int = 1) : ExternalResource() {
    val site: File = Files.createTempDirectory("site").toFile()
    lateinit var server: StubServer

    override fun before() {
        // AndroidViewModelFactory keeps the first Application it is given in a static
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        File(site, "welribex").mkdirs()
        File(site, "welribex/welribex-release.json").writeText("""{"latestVersionCode": $latestVersionCode}""")
        server = StubServer(site).start()
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("release_update", Context.MODE_PRIVATE).edit()
            .putString("release_base_url", server.baseUrl + "/welribex")
            .putString("visit_base_url", server.baseUrl)
            .commit()
    }

    override fun after() {
        server.close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.let {
            (it.get(null) as AppDatabase?)?.close()
            it.set(null, null)
        }
        val delegate = Class.forName("com.welribex.app.util.LanguageManagerKt")
            .getDeclaredField("settingsDataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }
}

fun appRule(): AppRule = createAndroidComposeRule<MainActivity>()

fun chain(setup: AppSetup, rule: AppRule): RuleChain = RuleChain.outerRule(setup).around(rule)

val AppRule.viewModel: MainViewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

fun AppRule.text(id: Int, vararg args: Any): String = activity.getString(id, *args)

/** Saves each contact through MainViewModel, one after another, and waits until Home lists it. */
fun AppRule.save(vararg contacts: Contact) {
    contacts.forEach { contact ->
        val before = viewModel.allContacts.value.size
        runOnIdle { viewModel.saveContact(contact) }
        waitUntil(5_000) { viewModel.allContacts.value.size > before || contact.id != 0L }
    }
    waitForIdle()
}

fun AppRule.contact(name: String): Contact = viewModel.allContacts.value.first { it.name == name }
