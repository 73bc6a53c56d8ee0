/*
 * Checks Home, the preview, the contacts list and the statistics screen through the composed UI on
 * a 360 by 1000 dp screen. Data is seeded through the app rule. Each test then navigates by
 * tapping and waits for a node that marks the target screen: the add button's description for
 * Home, the back button for the list, and the preview title for the preview. Assertions read both
 * the displayed text and the view model's contact list.
 */
package com.welribex.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welribex.app.data.model.Contact
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 5: Home's cards, the preview, the contacts list and the statistics (jobs 1, 4, 6, 7, 8). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class ScreensTest {
    private val setup = AppSetup()
    private val app = appRule()

    @get:Rule
    val rules = chain(setup, app)

    @Test
    fun homeShowsACardPerContact() {
        app.save(Contact(name = "Ali", relationship = "Aunt"), Contact(name = "Bob"), Contact(name = "Cem"))
        app.waitFor(hasText("Cem"))
        listOf("Ali", "Bob", "Cem").forEach { app.tappable(it).assertIsDisplayed() }
        // The relationship line joins the label and the value with a full-width colon.
        app.onNodeWithText("${app.text(R.string.relationship)}：Aunt").assertIsDisplayed()
        // The empty-state text must be gone once contacts exist.
        app.onNodeWithText(app.text(R.string.no_records)).assertDoesNotExist()
    }

    @Test
    fun previewShowsVisitDaysAndPhotos() {
        // A real file, so the preview's thumbnail has bytes to load.
        val photo = File(app.activity.filesDir, "p.jpg").apply { writeBytes(byteArrayOf(1)) }
        app.save(Contact(name = "Ali", date = day(2024, 3, 5), giftGiven = "Tea", photoUris = listOf(photo.path)))
        // Same name: merged into Ali with a second history row
        app.saveUntil(Contact(name = "Ali", date = day(2024, 3, 12), giftGiven = "Cake")) { it.single().giftGiven == "Cake" }
        app.openPreview("Ali")

        // The preview opens on the latest visit day, 12, with its gift shown.
        app.waitFor(hasText("12"))
        app.onNodeWithText("Cake").assertIsDisplayed()
        // Tapping day 5 switches to the earlier visit, showing its gift and its full date.
        app.tappable("5").performClick()
        app.onNodeWithText("Tea").assertIsDisplayed()
        app.onNodeWithText("2024-03-05").assertIsDisplayed()

        app.thumbnails().onFirst().tap()
        app.onNode(isDialog()).performClick()
        app.onNode(isDialog()).assertDoesNotExist()
    }

    @Test
    fun deleteFromPreviewAsksFirst() {
        app.save(Contact(name = "Ali"), Contact(name = "Bob"))
        app.openPreview("Ali")
        app.tappable(app.text(R.string.delete)).performClick()
        app.onNodeWithText(app.text(R.string.delete_confirm_message, "Ali")).assertIsDisplayed()
        app.inDialog(app.text(R.string.cancel)).performClick()
        app.onNode(isDialog()).assertDoesNotExist()
        // Cancelling keeps the preview open.
        app.onNodeWithText(app.text(R.string.preview_title)).assertIsDisplayed()

        app.tappable(app.text(R.string.delete)).performClick()
        app.inDialog(app.text(R.string.delete)).performClick()
        app.waitFor(hasContentDescription(app.text(R.string.add_new)))
        // Home appears first, then waitGone waits for the deleted card to leave.
        app.waitGone(hasText("Ali"))
        app.tappable("Bob").assertIsDisplayed()
        assertEquals(listOf("Bob"), app.viewModel.allContacts.value.map { it.name })
    }

    @Test
    fun contactsListIsSortedAndOpensPreviews() {
        app.save(Contact(name = "Zed"), Contact(name = "Amy"))
        app.tappable(app.text(R.string.home_contacts)).performClick()
        app.waitFor(hasContentDescription(app.text(R.string.back)))
        // Top edges are compared: the contact saved second must sit higher, so the list is sorted
        // by name and not by save order.
        val amy = app.onNodeWithText("Amy").getUnclippedBoundsInRoot().top
        assertTrue(amy < app.onNodeWithText("Zed").getUnclippedBoundsInRoot().top)

        app.tappable("Amy").performClick()
        app.waitFor(hasText(app.text(R.string.preview_title)))
        app.onNodeWithText("Amy").assertIsDisplayed()
        // Cancel on a preview opened from the list returns to the list, not to Home.
        app.tappable(app.text(R.string.cancel)).performClick()
        app.waitFor(hasContentDescription(app.text(R.string.back)))
        app.tappable("Zed").assertIsDisplayed()
        app.onNodeWithContentDescription(app.text(R.string.back)).performClick()
        app.waitFor(hasContentDescription(app.text(R.string.add_new)))
    }

    @Test
    fun statsWithoutCashToastsAndStaysHome() {
        app.save(Contact(name = "Ali", giftGiven = "Tea"))
        app.tappable(app.text(R.string.stats_title)).performClick()
        // Waiting for idle lets the toast post before it is read.
        app.waitForIdle()
        assertEquals(app.text(R.string.no_stats_data), ShadowToast.getTextOfLatestToast())
        // Without any cash amounts, the tap only toasts and the statistics screen never opens.
        app.onNodeWithText(app.text(R.string.statistics)).assertDoesNotExist()
        app.onNodeWithContentDescription(app.text(R.string.add_new)).assertIsDisplayed()
    }

    @Test
    fun statsShowMonthTotalsAndFollowEdits() {
        app.save(
            Contact(name = "Ali", date = day(2024, 3, 5), cashAmount = 500.0),
            Contact(name = "Bob", date = day(2024, 3, 9), cashAmount = 200.0, isIncome = false),
            Contact(name = "Cem", date = day(2024, 2, 1), cashAmount = 100.0)
        )
        // Seed: March income 500, March expense 200 and February income 100, so March's balance is
        // 500 − 200 = 300.
        val balance = app.text(R.string.stats_balance)
        app.tappable(app.text(R.string.stats_title)).performClick()
        app.waitFor(hasText(app.text(R.string.statistics)))
        app.onNodeWithText("500.00").assertIsDisplayed()
        app.onNodeWithText("200.00").assertIsDisplayed()
        app.onNodeWithText("$balance 300.00").assertIsDisplayed()

        // An edit as the edit screen saves it: same id, new amount
        app.runOnIdle { app.viewModel.saveContact(app.contact("Bob").copy(cashAmount = 300.0)) }
        // Raising the expense to 300 drops the balance to 500 − 300 = 200.
        app.waitFor(hasText("$balance 200.00"))
        app.onNodeWithText("300.00").assertIsDisplayed()

        // Switching to February leaves income 100, no expense (0.00) and a balance of 100.
        app.tappable("2024-03").performClick()
        app.onNodeWithText("2024-02").performClick()
        app.waitFor(hasText("$balance 100.00"))
        app.onNodeWithText("0.00").assertIsDisplayed()
    }
}
