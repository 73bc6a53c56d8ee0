/*
 * Works the same as HideDatePicker: invoking it sets the shared showDatePicker state to false.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDatePickerAlt(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
