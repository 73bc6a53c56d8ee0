/*
 * Closes the relationship dropdown by setting its shared visibility flag to false.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideRelationshipDropdownAction(
    private val showRelationshipDropdown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRelationshipDropdown.value = false
    }
}
