/*
 * Click handler that writes its image URI into a shared nullable state holder.
 */
package com.welribex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ContactPreviewImageClick(
    private val uri: String,
    private val previewImageUri: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        previewImageUri.value = uri
    }
}
