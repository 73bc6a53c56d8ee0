/*
 * Draws a confirm button for a date picker. On click it copies the picker's selected date into
 * dateState and closes the picker by setting showDatePicker to false.
 */
package com.welribex.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.welribex.app.R
import com.welribex.app.ui.theme.CoralPink

internal class DatePickerButtonContent(
    private val datePickerState: DatePickerState,
    private val dateState: MutableState<Long>,
    private val showDatePicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When no date is selected, selectedDateMillis is null, so dateState keeps its earlier
        // value but the picker still closes.
        Button(
            onClick = {
                datePickerState.selectedDateMillis?.let { dateState.value = it }
                showDatePicker.value = false
            },
            colors = ButtonDefaults.buttonColors(containerColor = CoralPink),
            content = { Text(stringResource(id = R.string.confirm)) }
        )
    }
}
