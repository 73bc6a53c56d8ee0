/*
 * Draws the error-colored delete button; a click runs DeleteConfirmClick, which clears
 * showDeleteConfirm and then passes the contact to onDelete.
 */
package com.welribex.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.welribex.app.R
import com.welribex.app.data.model.Contact

internal class DeleteButtonContent(
    private val onDelete: (Contact) -> Unit,
    private val contact: Contact,
    private val showDeleteConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click handler is built on every recomposition rather than remembered; it only holds
        // references, so each instance acts the same.
        Button(
            onClick = DeleteConfirmClick(onDelete, contact, showDeleteConfirm), 
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error
            ), 
            content = { Text(stringResource(R.string.delete)) }
        )
    }
}
