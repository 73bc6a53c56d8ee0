/*
 * Dismiss action that only resets the shared delete-confirmation flag to false.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
