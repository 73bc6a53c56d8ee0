package com.welribex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import com.welribex.app.ui.theme.CoralPink

@OptIn(ExperimentalMaterial3Api::class)
internal class DatePickerDialogContent(
    private val datePickerState: DatePickerState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The state is passed in, so the selection lives with the caller rather than here; only
        // the selected-day fill and today's border use CoralPink.
        DatePicker(
            state = datePickerState, 
            colors = DatePickerDefaults.colors(
                selectedDayContainerColor = CoralPink,
                todayDateBorderColor = CoralPink
            )
        )
    }
}
