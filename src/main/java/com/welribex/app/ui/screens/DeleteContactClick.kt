package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welribex.app.data.model.Contact

internal class DeleteContactClick(
    private val onDelete: Function1<Contact, Unit>,
    private val contact: Contact,
    private val showDeleteConfirmDelegate: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Closes the dialog before onDelete runs, so it stays closed even if onDelete throws.
        showDeleteConfirmDelegate.value = false
        onDelete(contact)
    }
}
