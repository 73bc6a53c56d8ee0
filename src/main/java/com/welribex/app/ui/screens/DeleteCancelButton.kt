/*
 * Cancel text button for the delete confirmation: a click runs DeleteCancelClick, which sets
 * showDeleteConfirm to false and leaves the contact untouched.
 */
package com.welribex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.welribex.app.R

internal class DeleteCancelButton(
    private val showDeleteConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps one handler instance across recompositions.
        val onClick = remember { DeleteCancelClick(showDeleteConfirm) }
        TextButton(onClick = onClick) { Text(stringResource(R.string.cancel)) }
    }
}
