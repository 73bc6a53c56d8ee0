/*
 * Composable arrow icon button that opens the relationship dropdown by setting the shared
 * visibility flag to true.
 */
package com.welribex.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RelationshipDropdownButton(
    private val showRelationshipDropdown: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The click only sets the flag to true, so closing the dropdown is left to code that sets
        // it back to false.
        IconButton(onClick = { showRelationshipDropdown.value = true },
            content = { Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null) }
        )
    }
}
