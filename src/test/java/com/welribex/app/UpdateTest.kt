/*
 * Robolectric tests of the in-app update offer and the start-up visit report, against the local
 * server and site folder that AppSetup provides. Each test starts with the app already offering an
 * update from the release JSON it reads at start. The tests drive the offer's buttons and check
 * the downloaded file and the install intent. nextStartOffers then rewrites the release JSON and
 * relaunches MainActivity, so a fresh MainViewModel reads it and shows whether the offer comes
 * back. Visits are read from the server's record of POSTs.
 */
package com.welribex.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.welribex.app.ui.screens.MainViewModel
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val setup = AppSetup(2)
    private val app = appRule()

    @get:Rule
    val rules = chain(setup, app)

    /**
     * runCatching turns assertExists' failure into false, so shown can be polled in waitUntil and
     * used in assertFalse.
     */
    private fun shown(id: Int) = runCatching { app.onNodeWithText(app.text(id)).assertExists() }.isSuccess

    /**
     * Serves [version] with its own downloadUrl, starts MainActivity anew (a new MainViewModel) and
     * waits until that start has read the release JSON; then says whether it offers an update.
     */
    private fun nextStartOffers(version: Int, url: String = "${setup.server.baseUrl}/welribex/welribex.apk?v=$version"): Boolean {
        // The JSON is written before the launch so that this start reads the new version instead
        // of the one served before.
        File(setup.site, "welribex/welribex-release.json")
            .writeText("""{"latestVersionCode": $version, "downloadUrl": "$url"}""")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var vm: MainViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
            // Waiting for updateApkUrl to equal url shows this start has parsed the new JSON. The
            // default url carries ?v=version, so a JSON with another version cannot satisfy the
            // wait.
            app.waitUntil(5_000) { vm.updateApkUrl.value == url }
            app.waitForIdle()
            // waitForIdle lets a dialog compose first. Either the view model's flag or the dialog
            // text counts as an offer, so the result is false only when neither shows one.
            return vm.showUpdateDialog.value || shown(R.string.update_available)
        }
    }

    @Test
    fun newerReleaseDownloadsAndInstallsThenStaysAway() {
        app.waitUntil(5_000) { shown(R.string.update_available) }
        // Not on the server yet: the error page is no package, and the offer stays
        app.onNodeWithText(app.text(R.string.update_now)).performClick()
        // Polling isDownloading instead of sleeping waits out the request for a file that does not
        // exist yet under the site folder.
        app.waitUntil(10_000) { !app.viewModel.isDownloading.value }
        assertNull(app.viewModel.downloadPath.value)
        app.waitUntil(5_000) { shown(R.string.update_available) }

        // A seeded Random gives the same 40,000 bytes on every run. They are written at the path
        // the default download url points to.
        val apk = Random(7).nextBytes(40_000)
        File(setup.site, "welribex/welribex.apk").writeBytes(apk)
        app.onNodeWithText(app.text(R.string.update_now)).performClick()
        app.waitUntil(10_000) { shown(R.string.install_now) }
        // A byte-for-byte comparison shows the whole body was stored at downloadPath.
        assertArrayEquals(apk, File(app.viewModel.downloadPath.value!!).readBytes())

        app.onNodeWithText(app.text(R.string.install_now)).performClick()
        // nextStartedActivity takes the intent Robolectric recorded when install_now was tapped.
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The package is handed over as a content URI under the app's FileProvider authority.
        // Reading it back through the resolver shows the URI serves the downloaded bytes.
        assertEquals("content", intent.data!!.scheme)
        assertEquals("com.welribex.app.fileprovider", intent.data!!.authority)
        assertArrayEquals(apk, app.activity.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() })
        assertFalse(shown(R.string.install_now))

        // After the install, serving latestVersionCode 2 gives no offer on a fresh start.
        assertFalse(nextStartOffers(2))
    }

    @Test
    fun cancelClosesTheOfferAndAnEqualReleaseOffersNothing() {
        app.waitUntil(5_000) { shown(R.string.update_available) }
        // shown calls assertExists, which first waits for Compose to be idle, so the closed dialog
        // is checked without an explicit wait.
        app.onNodeWithText(app.text(R.string.cancel)).performClick()
        assertFalse(shown(R.string.update_available))
        // A secure download link is kept as given
        assertFalse(nextStartOffers(1, "https://update.example/welribex/welribex.apk"))
    }

    @Test
    fun startReportsOneVisitWithDeviceId() {
        app.waitUntil(5_000) { setup.server.visits.isNotEmpty() }
        // waitForIdle gives any second POST from the same start a chance to arrive, so the count
        // checks for exactly one visit per start.
        app.waitForIdle()
        assertEquals(1, setup.server.visits.size)
        // Each recorded visit is the device id the app sent, and it must not be blank.
        assertTrue(setup.server.visits[0].isNotBlank())
    }
}
