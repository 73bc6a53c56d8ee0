/*
 * Click handler that hides the delete confirmation by setting showDeleteConfirm to false.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteCancelClick(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
