/*
 * Drives the add and edit form through the composed activity on a 360 by 1000 dp screen: typing
 * into fields, picking a date, relationship suggestions, photo picking, editing from the preview
 * and deleting. Every tap is followed by a wait on a semantics node or on view model state,
 * because navigation and saves complete asynchronously. Results are checked both on screen and on
 * the stored contact that the app rule reads back. Buttons low in the form are scrolled to before
 * they are tapped.
 */
package com.welribex.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.welribex.app.data.model.Contact
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 4: CardEditScreen through MainActivity's routes edit_new and edit (jobs 2, 3, 5, 6). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class EditScreenTest {
    private val setup = AppSetup()
    private val app = appRule()

    @get:Rule
    val rules = chain(setup, app)

    /**
     * The add button has no text, so it is found by its content description. The form counts as
     * open once an editable field labelled with the name label exists.
     */
    private fun openAddForm() {
        app.onNodeWithContentDescription(app.text(R.string.add_new)).performClick()
        app.waitFor(hasSetTextAction() and hasText(app.text(R.string.name_label)))
    }

    /**
     * Home's card is matched as clickable text with no set-text action. That tells it apart from
     * the name field, which still holds the same text.
     */
    private fun saveAndWaitForHomeCard(name: String) {
        app.tappable(app.text(R.string.save)).performScrollTo().performClick()
        app.waitFor(hasText(name) and hasClickAction() and !hasSetTextAction())
    }

    @Test
    fun addTwoContactsThroughTheForm() {
        openAddForm()
        app.field(R.string.name_label).performTextInput("Ali")
        app.field(R.string.relationship).performTextInput("Family")
        app.field(R.string.gift_given).performTextInput("Tea")
        // The date button shows today as yyyy-MM-dd in the default locale, so this formatter must
        // produce the same text.
        app.tappable(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())).performClick()
        // The day picked always differs from today. On the 15th it taps day 1, and on the 1st it
        // taps day 2.
        val pickDay = if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) 2 else 1
        // A day must be preceded by a space and followed by a dash, so " 1-" cannot match "11-" or
        // "21-". Only Button-role nodes inside the dialog qualify.
        app.onNode(hasAnyAncestor(isDialog()) and hasText(" $pickDay-", substring = true) and
            SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        // inDialog limits the search to the dialog, so the confirm button is not confused with
        // other nodes.
        app.inDialog(app.text(R.string.confirm)).performClick()
        app.field(R.string.cash_label).performTextInput("500")
        saveAndWaitForHomeCard("Ali")

        openAddForm()
        app.field(R.string.name_label).performTextInput("Bob")
        // The relationship dropdown offers what saved contacts use
        app.onNode(hasClickAction() and hasParent(hasSetTextAction() and hasText(app.text(R.string.relationship)))).performClick()
        app.onNodeWithText("Family").performClick()
        // Choosing "they visited" is what the assertFalse on isVisitedByMe checks below.
        app.tappable(app.text(R.string.they_visited)).performScrollTo().performClick()
        // The assertion below expects this malformed amount to be stored as 0.0, not 12.5.
        app.field(R.string.cash_label).performTextInput("12,5x")
        saveAndWaitForHomeCard("Bob")

        app.tappable("Ali").assertIsDisplayed()
        app.tappable("Bob").assertIsDisplayed()
        val ali = app.contact("Ali")
        // The first contact was saved without tapping a cash direction, so isIncome being true
        // shows that income is the form's default.
        assertEquals(500.0, ali.cashAmount, 0.0)
        assertTrue(ali.isIncome)
        assertEquals("Tea", ali.giftGiven)
        // The date is read in UTC, so the stored millis must fall on the picked day in UTC
        // whatever the device zone.
        val picked = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = ali.date }
        assertEquals(pickDay, picked.get(Calendar.DAY_OF_MONTH))
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picked.get(Calendar.MONTH))
        val bob = app.contact("Bob")
        assertEquals(0.0, bob.cashAmount, 0.0)
        assertEquals("Family", bob.relationship)
        assertFalse(bob.isVisitedByMe)
    }

    @Test
    fun pickedPhotosAreCopiedRemovableAndPreviewed() {
        openAddForm()
        // Two readable files and one that is never created. The picked list puts the missing one
        // between them.
        val a = File(app.activity.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val b = File(app.activity.cacheDir, "b.jpg").apply { writeBytes(byteArrayOf(4, 5)) }
        val missing = File(app.activity.cacheDir, "missing.jpg")
        app.onNodeWithContentDescription(app.text(R.string.upload_photos)).performClick()
        val shadow = shadowOf(app.activity)
        // Robolectric records the started intent instead of launching a picker, and the request is
        // answered below.
        val request = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        // Multiple picks arrive as ClipData: newRawUri supplies the first item and addItem the
        // rest, in the order a, missing, b.
        val clip = ClipData.newRawUri(null, Uri.fromFile(a)).apply {
            addItem(ClipData.Item(Uri.fromFile(missing)))
            addItem(ClipData.Item(Uri.fromFile(b)))
        }
        // runOnIdle delivers the result on the main thread once the compose rule is idle.
        app.runOnIdle { shadow.receiveResult(request, Activity.RESULT_OK, Intent().apply { clipData = clip }) }

        // The unreadable pick is skipped; the other two are copied into files/photos
        app.waitUntil(5_000) { app.thumbnails().fetchSemanticsNodes().size == 2 }
        // Byte contents are compared as a set, so the copies' file names and listing order don't
        // matter.
        val copies = File(app.activity.filesDir, "photos").listFiles()!!
        assertEquals(setOf(listOf<Byte>(1, 2, 3), listOf<Byte>(4, 5)), copies.map { it.readBytes().toList() }.toSet())

        // The first Button-role child of the horizontally scrolling row acts as the first photo's
        // remove control.
        app.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).onChildren()
            .filter(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onFirst().performClick()
        // One thumbnail is left. Because the saved photo below holds b's bytes (4, 5), the removed
        // one was a.
        app.thumbnails().assertCountEquals(1)

        app.thumbnails().onFirst().performClick()
        // Tapping the full preview dialog itself is enough to dismiss it.
        app.onNode(isDialog()).performClick()
        app.onNode(isDialog()).assertDoesNotExist()

        app.field(R.string.name_label).performTextInput("Ali")
        saveAndWaitForHomeCard("Ali")
        val saved = app.contact("Ali").photoUris
        // The stored value is a plain file path, since File reads it directly. single() also
        // asserts that exactly one photo was kept.
        assertEquals(listOf<Byte>(4, 5), File(saved.single()).readBytes().toList())
    }

    @Test
    fun editFromPreviewShowsTheSavedValues() {
        app.save(Contact(name = "Ali", relationship = "Aunt", giftGiven = "Tea", cashAmount = 100.0))
        app.openPreview("Ali")
        app.tappable(app.text(R.string.edit)).performClick()
        // An editable field holding "Tea" shows that the form loaded the saved values.
        app.waitFor(hasSetTextAction() and hasText("Tea"))
        // The day's visit is listed under the form
        app.onNodeWithText("${app.text(R.string.gift_given)}：Tea").assertExists()

        app.field(R.string.gift_given).performTextReplacement("Cake")
        app.field(R.string.relationship).performTextReplacement("Uncle")
        app.field(R.string.cash_label).performTextReplacement("75.5")
        // Tapping expense flips the stored direction, which the preview's cash line reflects
        // below.
        app.tappable(app.text(R.string.cash_expense)).performScrollTo().performClick()
        app.tappable(app.text(R.string.save)).performScrollTo().performClick()

        // Saving an edit goes back to the preview, not Home. The first non-editable "Cake" marks
        // the arrival.
        app.waitFor(hasText("Cake") and !hasSetTextAction())
        app.onNodeWithText(app.text(R.string.preview_title)).assertIsDisplayed()
        // The cash line joins the expense label, a space and the amount as typed, 75.5.
        app.onNodeWithText("${app.text(R.string.cash_expense)} 75.5").assertExists()
        app.onNodeWithText("Uncle").assertIsDisplayed()
        // No node still shows the old gift, so the edit replaced it.
        app.onNodeWithText("Tea").assertDoesNotExist()
    }

    @Test
    fun deleteFromTheEditScreenAsksFirst() {
        // Two contacts, so the deletion is seen to leave the other one.
        app.save(Contact(name = "Ali"), Contact(name = "Bob"))
        app.openPreview("Ali")
        app.tappable(app.text(R.string.edit)).performClick()
        app.waitFor(hasSetTextAction() and hasText("Ali"))

        app.tappable(app.text(R.string.delete)).performScrollTo().performClick()
        app.onNodeWithText(app.text(R.string.delete_confirm_message, "Ali")).assertIsDisplayed()
        // Cancelling must close the dialog and leave both contacts stored.
        app.inDialog(app.text(R.string.cancel)).performClick()
        app.onNode(isDialog()).assertDoesNotExist()
        assertEquals(2, app.viewModel.allContacts.value.size)

        app.tappable(app.text(R.string.delete)).performScrollTo().performClick()
        // The confirm button shares the delete label, and inDialog keeps the tap off the form's
        // own delete button.
        app.inDialog(app.text(R.string.delete)).performClick()
        app.waitUntil(5_000) { app.viewModel.allContacts.value.map { it.name } == listOf("Bob") }
        // The deleted contact's preview goes straight back Home
        app.waitFor(hasContentDescription(app.text(R.string.add_new)))
        app.onNodeWithText("Ali").assertDoesNotExist()
        app.tappable("Bob").assertIsDisplayed()
    }
}
