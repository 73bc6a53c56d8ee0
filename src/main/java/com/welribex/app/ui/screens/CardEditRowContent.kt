/*
 * Fills a lazy list with an add-photo entry followed by one 80 dp cropped thumbnail for each
 * stored photo URI. Each thumbnail gets a click handler built from its URI and the shared preview
 * state. It also gets a small close button whose handler is built from the URI and the shared
 * photo list. Both handlers are wrapped in remember keyed on those values, so recomposition reuses
 * them instead of rebuilding them.
 */
package com.welribex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welribex.app.ui.theme.CoralPink
import com.welribex.app.ui.theme.TextOnDark

/**
 * Implements the LazyListScope function type, so an instance can be passed directly as a lazy
 * list's content lambda. The state holders are shared with the caller by reference, so changes
 * made through them are seen by both.
 */
internal class CardEditRowContent(
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, List<@JvmSuppressWildcards Uri>>,
    private val photoUris: MutableState<List<String>>,
    private val previewImageUri: MutableState<String?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The add-photo entry is emitted first, so it stays at the front and still shows when the
        // photo list is empty.
        lazyListScope.item {
            AddPhotoContent(imagePickerLauncher = imagePickerLauncher)
        }
        // Reading photoUris.value during composition ties these rows to the state, so assigning a
        // new list recomposes them. Items have no key, so rows are identified by position and
        // removing a photo shifts the later rows forward.
        lazyListScope.items(photoUris.value) { uri ->
            Box(modifier = Modifier.size(80.dp), contentAlignment = Alignment.TopStart, content = {
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                        .clip(RoundedCornerShape(12.dp))
                        .clickable(onClick = remember(uri) { ContactPreviewImageClick(uri, previewImageUri) }),
                    contentScale = ContentScale.Crop,
                )
                IconButton(onClick = remember(photoUris, uri) { PhotoRemoveAction(photoUris, uri) }, modifier = Modifier.align(Alignment.TopEnd).size(20.dp)
                    .background(CoralPink, CircleShape), content = { Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = TextOnDark, modifier = Modifier.size(14.dp)) }
                )
            })
        }
    }
}
