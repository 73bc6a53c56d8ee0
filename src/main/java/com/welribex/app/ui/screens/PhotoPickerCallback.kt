/*
 * Each Uri is handled on its own: failures are logged and skipped, so photoUris only gains paths
 * of files that were copied.
 */
package com.welribex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileOutputStream

// Copies each picked image into the app's photos directory and appends the saved paths.
internal class PhotoPickerCallback(
    private val context: Context,
    private val photoUris: MutableState<List<String>>,
) : (List<Uri>) -> Unit {
    override fun invoke(uris: List<Uri>) {
        val newUris = uris.mapNotNull { uri ->
            try {
                // A null stream from the resolver skips this Uri without creating a file.
                val inputStream = context.contentResolver.openInputStream(uri) ?: return@mapNotNull null
                val photosDir = File(context.filesDir, "photos")
                if (!photosDir.exists()) photosDir.mkdirs()
                // Millis plus the last path segment's hash keeps names apart when several Uris are
                // copied within one millisecond.
                val file = File(photosDir, "contact_${System.currentTimeMillis()}_${uri.lastPathSegment?.hashCode()}.jpg")
                inputStream.use { input -> FileOutputStream(file).use { output -> input.copyTo(output) } }
                file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // Leaves the state alone when nothing was saved, avoiding a needless change.
        if (newUris.isNotEmpty()) {
            photoUris.value = photoUris.value + newUris
        }
    }
}
