/*
 * Clears the previewed image by setting previewImageUri to null.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PreviewImageClear(
    private val previewImageUri: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        previewImageUri.value = null
    }
}
