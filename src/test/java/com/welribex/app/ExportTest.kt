/*
 * Exercises image and PDF export under Robolectric with native graphics, so decoded bitmaps have
 * real pixel sizes. Image export is driven through the settings menu and the export screen. PDF
 * export is started by calling the view model directly. Each run ends by waiting for the toast
 * that reports the outcome, after which the output is inspected: image rows through MediaStore,
 * and the PDF in the app's external documents folder. Failures are forced by a media provider that
 * accepts nothing and by a file that blocks the Exports folder.
 */
package com.welribex.app

import android.content.ContentProvider
import android.content.ContentValues
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Issue 6: export as images through the export screen, and the PDF export call (jobs 9, 10). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {
    private val setup = AppSetup()
    private val app = appRule()

    @get:Rule
    val rules = chain(setup, app)

    /**
     * Each visit gets its own date from day(2024, 1, i + 1) and is confirmed in the list before
     * the next save.
     */
    private fun saveVisits(name: String, count: Int) = repeat(count) { i ->
        val date = day(2024, 1, i + 1)
        app.saveUntil(Contact(name = name, date = date, giftGiven = "Gift $i")) { list -> list.any { it.name == name && it.date == date } }
    }

    /**
     * Toasts come from asynchronous work, so the latest toast text is polled for up to 20 seconds.
     */
    private fun waitForToast(id: Int) = app.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == app.text(id) }

    @Test
    fun exportScreenWritesOneImagePerPageOfEachPickedContact() {
        saveVisits("Ali", 2)
        saveVisits("Bob", 1)
        app.save(Contact(name = "Cem"))
        app.onNodeWithContentDescription(app.text(R.string.settings)).performClick()
        // The menu item is matched by its literal text, not by a resource id.
        app.onNodeWithText("图片导出").performClick()
        app.waitFor(hasText(app.text(R.string.export)))
        // Only two of the three contacts are ticked. The third must produce no images.
        app.tappable("Ali").performClick()
        app.tappable("Bob").performClick()
        app.tappable(app.text(R.string.export)).performClick()
        waitForToast(R.string.export_success)

        val rows = mutableListOf<Pair<String, String>>()
        val resolver = app.activity.contentResolver
        resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH),
            null, null, null)!!.use { c ->
            while (c.moveToNext()) {
                rows += c.getString(1) to c.getString(2)
                val uri = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0))
                // Every image is decoded and must be 1080 by 1920 pixels, however many visits it
                // shows.
                val size = resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }.let { it.width to it.height }
                assertEquals(1080 to 1920, size)
            }
        }
        // Every row must sit in the app's folder under Pictures, with any trailing slash trimmed.
        // Names are then reduced to <name>_<n> by the regex (a name like prefix_N_123_2.jpg
        // becomes N_2, dropping the middle digits), and sorted because query order is not fixed.
        assertTrue(rows.toString(), rows.all { it.second.trimEnd('/') == "${Environment.DIRECTORY_PICTURES}/Welribex" })
        // Each visit gets its own image, so none runs into the photo row; Cem was not picked
        assertEquals(listOf("Ali_1", "Ali_2", "Bob_1"),
            rows.map { it.first.replace(Regex("^welribex_(\\w+)_\\d+_(\\d+)\\.jpg$"), "$1_$2") }.sorted())
    }

    @Test
    fun imageExportThatCannotSaveSaysSo() {
        // Registers the refusing provider under the media authority, so this test's inserts go to
        // it.
        Robolectric.setupContentProvider(RefusingMediaStore::class.java, MediaStore.AUTHORITY)
        app.save(Contact(name = "Ali"))
        app.runOnIdle { app.viewModel.exportContactsAsImages(app.activity, listOf(app.contact("Ali"))) }
        // A null insert result must surface as the partial-failure toast and not as the success
        // toast.
        waitForToast(R.string.export_partial_failed)
    }

    @Test
    fun pdfExportWritesOnePagePerContact() {
        app.save(Contact(name = "Ali"), Contact(name = "Bob"))
        app.runOnIdle { app.viewModel.exportAllContactsAsPdf() }
        waitForToast(R.string.export_pdf_success)
        val dir = File(app.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Exports")
        // single() also asserts that exactly one file was written. ISO-8859-1 maps every byte to
        // one char, so the binary content survives for the regex.
        val pdf = dir.listFiles()!!.single().readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-"))
        // "/Type /Page" not followed by "s" counts page objects and skips the /Pages tree node, so
        // two contacts give 2.
        assertEquals(2, Regex("/Type /Page(?!s)").findAll(pdf).count())
    }

    @Test
    fun pdfExportThatCannotWriteSaysSo() {
        app.save(Contact(name = "Ali"))
        // A plain file where the Exports folder should be
        File(app.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Exports").writeText("")
        // With a file where the folder should be, the export has nowhere to write and must report
        // this by toast.
        app.runOnIdle { app.viewModel.exportAllContactsAsPdf() }
        waitForToast(R.string.export_pdf_failed)
    }
}

/** A media store that refuses every insert, as a full or unavailable one does. */
class RefusingMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returning null is how a refused write looks to the export code.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * No cursor, so nothing can be read back from this store.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}
