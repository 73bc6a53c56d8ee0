/*
 * Confirm action that clears the shared confirmation flag first, then hands its contact to the
 * delete callback.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.welribex.app.data.model.Contact

internal class DeleteContactClick(
    private val onDelete: (Contact) -> Unit,
    private val contact: Contact,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
        onDelete(contact)
    }
}
