package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirm(
    private val showDeleteConfirmDelegate: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * Only hides the dialog; the contact is left untouched.
     */
    override fun invoke() {
        showDeleteConfirmDelegate.value = false
    }
}
