/*
 * Writes a chosen relationship string into the shared relationship state.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class RelationshipChangeAction(
    private val relationship: MutableState<String>
) : (String) -> Unit {
    override fun invoke(relationship: String) {
        // The parameter shadows the property, so this. is needed to reach the state.
        this.relationship.value = relationship
    }
}
