/*
 * Invoking it closes the date picker by setting the shared showDatePicker state to false.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDatePicker(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
