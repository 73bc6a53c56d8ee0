package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class RelationshipChangeAction(
    private val relationshipDelegate: MutableState<String>
) : kotlin.Function1<String, kotlin.Unit> {
    /**
     * Stored untrimmed; trimming happens only on save.
     */
    override fun invoke(relationship: String) {
        relationshipDelegate.value = relationship
    }
}
