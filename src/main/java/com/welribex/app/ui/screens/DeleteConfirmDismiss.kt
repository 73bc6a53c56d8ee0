/*
 * Dismiss handler for the delete confirmation; sets showDeleteConfirm to false, as
 * DeleteCancelClick does.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DeleteConfirmDismiss(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
