/*
 * Helpers for Compose UI tests run through AppRule: matchers that find nodes by label, text,
 * dialog ancestry or click action, waits that poll the semantics tree, and shortcuts that open a
 * contact's preview or save a contact. Each step that sets off a change is followed by a wait on
 * its visible result before the next interaction. Opening a preview waits for the card, taps it,
 * then waits for the preview title. Saving waits until allContacts passes the caller's check.
 */
package com.welribex.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.welribex.app.data.model.Contact
import java.util.Calendar

/** Waits until a node matching [matcher] is in the tree. */
fun AppRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 5_000) =
    waitUntil(timeoutMs) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

/**
 * This returns as soon as no node matches, so a matcher that never matched anything passes at once
 * and proves nothing about a disappearance.
 */
fun AppRule.waitGone(matcher: SemanticsMatcher, timeoutMs: Long = 5_000) =
    waitUntil(timeoutMs) { onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

/** The edit screen's text field with this label. */
fun AppRule.field(labelId: Int): SemanticsNodeInteraction = onNode(hasSetTextAction() and hasText(text(labelId)))

/** A node with this text inside a dialog window. */
fun AppRule.inDialog(text: String): SemanticsNodeInteraction = onNode(hasText(text) and hasAnyAncestor(isDialog()))

/** A clickable node (a card, chip, button or row) with this text. */
fun AppRule.tappable(text: String): SemanticsNodeInteraction = onNode(hasText(text) and hasClickAction())

/** Taps the contact's card (on Home or in Contacts) and waits for its preview. */
fun AppRule.openPreview(name: String) {
    // tappable uses onNode, which needs exactly one match. Waiting first avoids tapping before the
    // card has loaded. If a name appears on two clickable nodes, the click still fails.
    waitFor(hasText(name) and hasClickAction())
    tappable(name).performClick()
    // The preview title appearing is the only sign that navigation has finished.
    waitFor(hasText(text(R.string.preview_title)))
}

/** Runs the node's click action; for nodes the preview's bottom bar may cover. */
fun SemanticsNodeInteraction.tap(): SemanticsNodeInteraction = performSemanticsAction(SemanticsActions.OnClick)

/** Photo thumbnails in the screen's photo row: its clickable items with no label (not the add tile). */
fun AppRule.thumbnails() = onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
    .onChildren().filter(hasClickAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Role) and
        !SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription))

/** Saves through MainViewModel and waits until the stored contacts satisfy [done] (a merge adds no contact). */
fun AppRule.saveUntil(contact: Contact, done: (List<Contact>) -> Boolean) {
    // runOnIdle calls the view model on the UI thread once Compose is idle.
    runOnIdle { viewModel.saveContact(contact) }
    // The saved result reaches allContacts later, so this polls the caller's condition instead of
    // reading the list right after the call.
    waitUntil(5_000) { done(viewModel.allContacts.value) }
}

/** Noon of that day in the default time zone. */
fun day(year: Int, month: Int, dayOfMonth: Int): Long =
    Calendar.getInstance().apply { clear(); set(year, month - 1, dayOfMonth, 12, 0) }.timeInMillis
