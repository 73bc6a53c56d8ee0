/*
 * Checks the first launch: Home's texts in the default language, the language pill toggling
 * between two languages and storing the choice, the contact dialog in settings, and the banner.
 * Several tests match fixed literal strings, so they check the shown translation and not just a
 * resource lookup. The banner config comes from the server held by setup.
 */
package com.welribex.app

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.welribex.app.util.LanguageManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val setup = AppSetup()
    private val app = appRule()

    @get:Rule
    val rules = chain(setup, app)

    @Test
    fun startShowsHomeInUyghur() {
        // Literal strings instead of R.string lookups, so a wrong default language fails here.
        app.onNodeWithText("\u0626\u06c7\u064a").assertIsDisplayed()
        app.onNodeWithText("ستاتىستىكا").assertIsDisplayed()
        app.onNodeWithText("ئالاقىداشلار").assertIsDisplayed()
        app.onNodeWithText("خاتىرە يوق").assertIsDisplayed()
        app.onNodeWithContentDescription("تەڭشەك").assertIsDisplayed()
        app.onNodeWithContentDescription("يېڭى خاتىرە").assertIsDisplayed()
        // The banner image comes from the release server the setting names
        assertEquals(setup.server.baseUrl + "/welribex/placeholder.jpg", app.viewModel.bannerConfig.value?.content?.imageUrl)
    }

    @Test
    fun languagePillSwitchesToChineseAndBack() {
        // The pill's own label changes with the language, so after each switch the same pill is
        // found by a new literal.
        app.onNodeWithText("\u0626\u06c7\u064a").performClick()
        // The UI recomposes after the switch, so assertExists is retried inside runCatching until
        // it succeeds.
        app.waitUntil(5_000) { runCatching { app.onNodeWithText("联系人").assertExists() }.isSuccess }
        app.onNodeWithText("中").assertIsDisplayed()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The stored language is read from LanguageManager's flow: zh after the first tap and ug
        // after the second.
        assertEquals("zh", runBlocking { LanguageManager.getLanguageFlow(context).first() })

        app.onNodeWithText("中").performClick()
        app.waitUntil(5_000) { runCatching { app.onNodeWithText("ئالاقىداشلار").assertExists() }.isSuccess }
        assertEquals("ug", runBlocking { LanguageManager.getLanguageFlow(context).first() })
    }

    @Test
    fun contactUsDialogOpensAndCloses() {
        app.onNodeWithContentDescription(app.text(R.string.settings)).performClick()
        app.onNodeWithText(app.text(R.string.contact_us)).performClick()
        app.onNodeWithText(app.text(R.string.contact_us_github_body)).assertIsDisplayed()
        app.onNodeWithText(app.text(R.string.ok)).performClick()
        app.onNodeWithText(app.text(R.string.contact_us_github_body)).assertDoesNotExist()
    }

    @Test
    fun bannerTapOpensItsUrl() {
        // A tap 30 dp below the top, at the horizontal center, is expected to land on the banner.
        app.onRoot().performTouchInput { click(Offset(centerX, 30.dp.toPx())) }
        // Robolectric records the started activity instead of opening it.
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The view intent must carry the banner's link unchanged as its data.
        assertEquals("https://mp.weixin.qq.com/s/placeholder", intent.dataString)
    }
}
