/*
 * Confirms a deletion: clears showDeleteConfirm first, then hands the captured contact to
 * onDelete.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welribex.app.data.model.Contact

internal class DeleteConfirmClick(
    private val onDelete: (Contact) -> Unit,
    private val contact: Contact,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
        onDelete(contact)
    }
}
