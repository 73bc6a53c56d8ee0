package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ContactPreviewImageClick(
    private val uri: String,
    private val previewImageUriDelegate: MutableState<String?>
) : Function0<Unit> {
    /**
     * Makes this item's uri the shared preview value; a null value means no preview.
     */
    override fun invoke() {
        previewImageUriDelegate.value = uri
    }
}
