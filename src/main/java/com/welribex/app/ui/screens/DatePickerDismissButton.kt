/*
 * Cancel text button that closes the date picker by setting the shared showDatePicker flag to
 * false.
 */
package com.welribex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.welribex.app.R

internal class DatePickerDismissButton(
    private val showDatePicker: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps one lambda across recompositions; it captures the state holder, not its
        // current value.
        val onClick: () -> Unit = remember { { showDatePicker.value = false } }
        TextButton(onClick = onClick) { Text(stringResource(R.string.cancel)) }
    }
}
