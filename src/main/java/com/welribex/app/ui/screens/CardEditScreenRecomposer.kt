/*
 * Wraps a CardEditScreen call in a composable function object that holds the contact, bookmarked
 * address, visit history and callbacks, so they can be passed around as one value.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.Composable
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.VisitHistory

internal class CardEditScreenRecomposer(
    private val contact: Contact,
    private val bookmarkedAddress: String,
    private val history: List<VisitHistory>,
    private val onSave: (Contact) -> Unit,
    private val onDelete: (Contact) -> Unit,
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CardEditScreen(contact, bookmarkedAddress, history, onSave, onDelete, onBack)
    }
}
