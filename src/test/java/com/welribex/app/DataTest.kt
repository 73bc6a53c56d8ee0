/*
 * Checks the view model's contact store under Robolectric: saving, merging saves that share a
 * name, the per-contact visit history and deleting. Each test calls the view model through the app
 * rule and then polls its state flows with a time limit, because writes finish asynchronously. The
 * history helper selects a contact before it reads editingContactHistory, since that flow shows
 * only the contact being edited.
 */
package com.welribex.app

import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.VisitHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val setup = AppSetup()
    private val app = appRule()

    @get:Rule
    val rules = chain(setup, app)

    /**
     * Every field is set, so the equality checks compare all stored values. Both flags start
     * false, so the merge test can see them flip.
     */
    private val aygul = Contact(
        name = "Aygul", relationship = "aunt", isVisitedByMe = false, date = 1_700_000_000_000,
        giftGiven = "tea", giftReceived = "nan", homeAddress = "Kashgar",
        photoUris = listOf("p1", "p2"), cashAmount = 50.0, isIncome = false
    )

    /** Waits until [contact]'s history has [rows] rows (newest first) and returns them. */
    private fun history(contact: Contact, rows: Int): List<VisitHistory> {
        app.runOnIdle { app.viewModel.setEditingContact(contact) }
        // Only the row count is polled. A caller that asks for the wrong count fails when the five
        // seconds run out.
        app.waitUntil(5_000) { app.viewModel.editingContactHistory.value.size == rows }
        return app.viewModel.editingContactHistory.value
    }

    /**
     * The history row a save of c is expected to write for contact id. createdAt is 0 because the
     * tests zero id and createdAt on stored rows before comparing.
     */
    private fun visitOf(c: Contact, id: Long) = VisitHistory(
        contactId = id, date = c.date, isVisitedByMe = c.isVisitedByMe, giftGiven = c.giftGiven,
        giftReceived = c.giftReceived, homeAddress = c.homeAddress, cashAmount = c.cashAmount,
        isIncome = c.isIncome, createdAt = 0
    )

    @Test
    fun savingNewContactStoresItAndOneHistoryRow() {
        app.save(aygul)
        val saved = app.contact("Aygul")
        // The id and timestamps are assigned on save, so they are copied from the stored contact
        // and every other field must match the input exactly.
        assertEquals(aygul.copy(id = saved.id, createdAt = saved.createdAt, updatedAt = saved.updatedAt), saved)
        val rows = history(saved, 1)
        assertEquals(listOf(visitOf(aygul, saved.id)), rows.map { it.copy(id = 0, createdAt = 0) })
    }

    @Test
    fun sameNameMergesIntoTheContactOtherNameAddsOne() {
        app.save(aygul)
        val id = app.contact("Aygul").id
        // A second save under the same name with flipped flags, a later date and an overlapping
        // photo list. Relationship and address are left unset, to check that the stored values
        // survive.
        val visit = Contact(
            name = "Aygul", isVisitedByMe = true, date = 1_710_000_000_000, giftReceived = "grapes",
            photoUris = listOf("p2", "p3"), cashAmount = 20.0, isIncome = true
        )
        // No id is given, so only the matching name can route this save into the existing contact.
        app.runOnIdle { app.viewModel.saveContact(visit) }
        val rows = history(app.contact("Aygul"), 2)
        // The history can update before the contact row does, so the test waits separately for the
        // new date.
        app.waitUntil(5_000) { app.contact("Aygul").date == visit.date }
        val merged = app.contact("Aygul")
        // The new visit's values win, the unset relationship and address keep the stored ones, and
        // the photos are the union in first-seen order: p1, p2 plus p3, with the shared p2 kept
        // once.
        assertEquals(
            visit.copy(id = id, relationship = "aunt", homeAddress = "Kashgar", photoUris = listOf("p1", "p2", "p3"),
                createdAt = merged.createdAt, updatedAt = merged.updatedAt),
            merged
        )
        // Newest first: the merged visit's row comes before the original one.
        assertEquals(listOf(visitOf(visit, id), visitOf(aygul, id)), rows.map { it.copy(id = 0, createdAt = 0) })

        // A new relationship replaces the old one; no new photos keep the old ones
        app.runOnIdle { app.viewModel.saveContact(visit.copy(relationship = "cousin", photoUris = emptyList())) }
        // The third save adds a third history row even though only the relationship changed.
        history(merged, 3)
        app.waitUntil(5_000) { app.contact("Aygul").relationship == "cousin" }
        assertEquals(listOf("p1", "p2", "p3"), app.contact("Aygul").photoUris)

        app.save(Contact(name = "Mahmut"))
        // A different name makes a second contact instead of merging. The names are sorted because
        // the list order is not what is under test here.
        assertEquals(listOf("Aygul", "Mahmut"), app.viewModel.allContacts.value.map { it.name }.sorted())
    }

    @Test
    fun historyFollowsOnlyTheShownContact() {
        app.save(aygul)
        history(app.contact("Aygul"), 1)
        // Passing null clears the selection.
        app.runOnIdle { app.viewModel.setEditingContact(null) }
        // Aygul's next visit leaves the cleared selection's history empty
        app.saveUntil(aygul.copy(date = 1_710_000_000_000)) { list -> list.any { it.date == 1_710_000_000_000 } }
        // runCatching turns the expected timeout into a failure result. A history that fills
        // within two seconds makes this assertion fail.
        assertTrue(runCatching { app.waitUntil(2_000) { app.viewModel.editingContactHistory.value.isNotEmpty() } }.isFailure)
    }

    @Test
    fun deletingRemovesTheContact() {
        app.save(aygul, Contact(name = "Mahmut"))
        app.runOnIdle { app.viewModel.deleteContact(app.contact("Aygul")) }
        // The delete runs asynchronously, so the test waits for the name to leave the flow before
        // it reads the list.
        app.waitUntil(5_000) { app.viewModel.allContacts.value.none { it.name == "Aygul" } }
        assertEquals(listOf("Mahmut"), app.viewModel.allContacts.value.map { it.name })
    }
}
