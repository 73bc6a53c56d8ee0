package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideRelationshipDropdownAction(
    private val showRelationshipDropdownDelegate: MutableState<Boolean>
) : kotlin.Function0<kotlin.Unit> {
    /**
     * Setting false when already hidden changes nothing.
     */
    override fun invoke() {
        showRelationshipDropdownDelegate.value = false
    }
}
