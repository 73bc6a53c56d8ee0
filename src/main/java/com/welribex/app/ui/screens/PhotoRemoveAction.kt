package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PhotoRemoveAction(
    private val photoUris: MutableState<List<String>>,
    private val uri: String
) : () -> Unit {
    /**
     * Drops this photo from the list; the copied file stays in files/photos.
     */
    override fun invoke() {
        photoUris.value = photoUris.value - uri
    }
}
