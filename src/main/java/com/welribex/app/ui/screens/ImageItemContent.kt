/*
 * Renders one lazy-list cell from a list of image URIs. It looks up the URI by index and draws it
 * in an 80 dp rounded square. A click writes that URI into the shared preview state. The click
 * handler is kept in the composer's remembered slot, so later passes reuse it until the URI
 * changes.
 */
package com.welribex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

class ImageItemContent(
    private val items: List<String>,
    private val previewImageUri: MutableState<String?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Flags the caller left unset are filled in by asking the composer. For example, an
        // unchanged index adds 16 and a changed one adds 32.
        var dirty = changed
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // An index outside items throws IndexOutOfBoundsException.
            val uri: String = items[index]
            val changed1 = dirty and 0xe
            sourceInformationMarkerStart(
                composer,
                502050055,
                "C*210@9783L25,204@9450L454:ContactPreviewScreen.kt#wtjlk6"
            )
            // Clip comes after size, so the whole 80 dp square gets the rounded corners.
            val modifier = Modifier.size(80.dp).clip(shape = RoundedCornerShape(12.dp))
            composer.startReplaceableGroup(502050388)
            sourceInformation(composer, "CC(remember):ContactPreviewScreen.kt#9igjgp")
            // changed1 has no bits in 0x70, so the left test is 48 > 32, which is true, and the
            // right test is always false; invalid therefore equals composer.changed(uri).
            val invalid = ((changed1 and 0x70) xor 0x30) > 32 && composer.changed(uri) ||
                (changed1 and 0x30) == 32
            val rememberedValue = composer.rememberedValue()
            // A new ContactPreviewImageClick is built and stored only when the slot is empty or
            // invalid is true. Otherwise the stored instance is reused.
            val value: Any?
            if (!invalid && rememberedValue !== Composer.Empty) {
                value = rememberedValue
            } else {
                value = ContactPreviewImageClick(uri, previewImageUri)
                composer.updateRememberedValue(value)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = value as () -> Unit
            // Closes the group opened before remember and must pair with it.
            composer.endReplaceableGroup()
            // AsyncImage is composable: it runs as a composable lambda, invoked with this composer.
            val image: @Composable () -> Unit = {
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    modifier = modifier.clickable(onClick = onClick),
                    contentScale = ContentScale.Crop
                )
            }
            // The composable lambda runs with this composer and no change flags, so the image is
            // emitted inside the current group.
            @Suppress("UNCHECKED_CAST")
            (image as (Composer, Int) -> Unit)(composer, 0)
            sourceInformationMarkerEnd(composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
