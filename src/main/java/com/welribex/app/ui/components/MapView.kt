/*
 * Draws a pannable, zoomable map of parsed GeoJSON features on a Compose Canvas, with bookmark
 * stars, a user-location marker and a re-center button on top. Every geographic point goes through
 * latLngToPixel, a linear projection of the data bounds onto the canvas, and then through one
 * shared screen transform: multiply by scale, then add the offset. Tap handling runs that
 * transform in reverse to report the tapped latitude and longitude. The scale and offset state
 * lives in the composable and is read by both drawing and tap handling. The re-center button only
 * calls back and leaves that state unchanged.
 */
package com.welribex.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.welribex.app.data.model.MapBookmark
import com.welribex.app.ui.theme.CoralPink
import com.welribex.app.ui.theme.CoralPinkLight
import com.welribex.app.ui.theme.DarkBackground
import com.welribex.app.ui.theme.StarYellow
import com.welribex.app.util.GeoBounds
import com.welribex.app.util.GeoFeature
import com.welribex.app.util.GeoJsonData
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun GeoJsonMapView(
    modifier: Modifier = Modifier,
    geoJsonData: GeoJsonData?,
    bookmarks: List<MapBookmark> = emptyList(),
    userLatitude: Double? = null,
    userLongitude: Double? = null,
    onMapTap: (lat: Double, lng: Double) -> Unit = { _, _ -> },
    onRecenterClick: () -> Unit = {}
) {
    // View state that drawing and tap handling both read; remember keeps it across recompositions
    // but not after the composable leaves composition.
    var scale by remember { mutableStateOf(1f) }
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }

    // Zoom multiplies and clamps, so scale 15 with zoomChange 2 gives 30, clamped to 20. Pan adds
    // screen pixels directly, and rotation is ignored. Because the centroid is unused, the
    // projected origin at (offsetX, offsetY) stays fixed while zooming.
    val transformableState = rememberTransformableState { zoomChange, panChange, _ ->
        scale = (scale * zoomChange).coerceIn(0.5f, 20f)
        offsetX += panChange.x
        offsetY += panChange.y
    }

    Box(
        modifier = modifier
            .background(DarkBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // With no data yet, a spinner replaces the canvas, but the re-center button below is still
        // shown.
        if (geoJsonData != null) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .transformable(state = transformableState)
                    .pointerInput(Unit) {
                        // Inverts the draw transform: subtract the offset and divide by scale to
                        // get the unzoomed pixel, then interpolate within the bounds. Example:
                        // width 1000, minLng 10, lngSpan 2, scale 2, offsetX 100, tap x 1100 gives
                        // adjustedX 500 and lng 11.
                        detectTapGestures { tapOffset ->
                            val bounds = geoJsonData.bounds
                            val canvasWidth = size.width.toFloat()
                            val canvasHeight = size.height.toFloat()
                            val adjustedX = (tapOffset.x - offsetX) / scale
                            val adjustedY = (tapOffset.y - offsetY) / scale
                            val lng = bounds.minLng + (adjustedX / canvasWidth) * bounds.lngSpan
                            // Latitude is measured down from maxLat because screen y grows
                            // downward, matching latLngToPixel.
                            val lat = bounds.maxLat - (adjustedY / canvasHeight) * bounds.latSpan
                            onMapTap(lat, lng)
                        }
                    }
            ) {
                val bounds = geoJsonData.bounds

                // Draw features
                for (feature in geoJsonData.features) {
                    // Features are drawn first so bookmarks and the user marker paint over them.
                    drawGeoFeature(this, feature, bounds, scale, offsetX, offsetY)
                }

                // Draw bookmarks as stars
                for (bookmark in bookmarks) {
                    val pos = latLngToPixel(
                        bookmark.latitude, bookmark.longitude, bounds,
                        size.width, size.height
                    )
                    // Applies the same scale-then-offset transform as the features, so markers
                    // stay pinned to their map position while panning and zooming.
                    val adjustedPos = Offset(pos.x * scale + offsetX, pos.y * scale + offsetY)
                    // The star radius grows with zoom, unlike a fixed-size pin.
                    drawStar(this, adjustedPos, 12f * scale, StarYellow)
                }

                // Draw user location
                if (userLatitude != null && userLongitude != null) {
                    val userPos = latLngToPixel(
                        userLatitude, userLongitude, bounds,
                        size.width, size.height
                    )
                    val adjustedUserPos = Offset(
                        userPos.x * scale + offsetX,
                        userPos.y * scale + offsetY
                    )
                    // Three concentric circles are drawn largest first: a translucent halo, a
                    // solid dot and a white core, so each smaller circle stays visible on top.
                    drawCircle(
                        color = CoralPink.copy(alpha = 0.3f),
                        radius = 24f * scale,
                        center = adjustedUserPos
                    )
                    drawCircle(
                        color = CoralPink,
                        radius = 8f * scale,
                        center = adjustedUserPos
                    )
                    drawCircle(
                        color = Color.White,
                        radius = 4f * scale,
                        center = adjustedUserPos
                    )
                }
            }
        } else {
            // Loading state
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = CoralPink)
            }
        }

        // Re-center button
        IconButton(
            onClick = onRecenterClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .size(40.dp)
                .background(CoralPink, CircleShape)
        ) {
            Icon(
                imageVector = Icons.Filled.MyLocation,
                contentDescription = "Re-center",
                tint = Color.White
            )
        }
    }
}

/**
 * Linear projection with no clamping, so points outside the bounds land off the canvas. Example:
 * lat equal to maxLat gives y 0, and maxLat minus latSpan gives y canvasHeight. A zero span makes
 * the Double division infinite or NaN.
 */
private fun latLngToPixel(
    lat: Double, lng: Double, bounds: GeoBounds,
    canvasWidth: Float, canvasHeight: Float
): Offset {
    val x = ((lng - bounds.minLng) / bounds.lngSpan * canvasWidth).toFloat()
    val y = ((bounds.maxLat - lat) / bounds.latSpan * canvasHeight).toFloat()
    return Offset(x, y)
}

private fun drawGeoFeature(
    drawScope: DrawScope,
    feature: GeoFeature,
    bounds: GeoBounds,
    scale: Float,
    offsetX: Float,
    offsetY: Float
) {
    // Each inner list of feature.coordinates is drawn as its own line, point or ring, with each
    // pair destructured as (lat, lng). Any other type string draws nothing.
    when (feature.type) {
        "MultiLineString", "LineString" -> {
            for (coords in feature.coordinates) {
                // A single vertex cannot form a segment, so it is skipped instead of producing an
                // empty path.
                if (coords.size < 2) continue
                val path = Path()
                coords.forEachIndexed { i, (lat, lng) ->
                    val pos = latLngToPixel(lat, lng, bounds, drawScope.size.width, drawScope.size.height)
                    val adjusted = Offset(pos.x * scale + offsetX, pos.y * scale + offsetY)
                    if (i == 0) path.moveTo(adjusted.x, adjusted.y)
                    else path.lineTo(adjusted.x, adjusted.y)
                }
                // Stroke width scales with zoom, so lines thicken as the user zooms in.
                drawScope.drawPath(path, color = Color(0xFF4A90D9), style = Stroke(width = 1.5f * scale))
            }
        }
        "Point" -> {
            for (coords in feature.coordinates) {
                // Only the first pair of each list is drawn, and an empty list is skipped so
                // coords[0] cannot throw.
                if (coords.isEmpty()) continue
                val (lat, lng) = coords[0]
                val pos = latLngToPixel(lat, lng, bounds, drawScope.size.width, drawScope.size.height)
                val adjusted = Offset(pos.x * scale + offsetX, pos.y * scale + offsetY)
                drawScope.drawCircle(color = CoralPinkLight, radius = 4f * scale, center = adjusted)
            }
        }
        "MultiPolygon", "Polygon" -> {
            for (coords in feature.coordinates) {
                // Fewer than three vertices cannot enclose an area.
                if (coords.size < 3) continue
                val path = Path()
                coords.forEachIndexed { i, (lat, lng) ->
                    val pos = latLngToPixel(lat, lng, bounds, drawScope.size.width, drawScope.size.height)
                    val adjusted = Offset(pos.x * scale + offsetX, pos.y * scale + offsetY)
                    if (i == 0) path.moveTo(adjusted.x, adjusted.y)
                    else path.lineTo(adjusted.x, adjusted.y)
                }
                // Closing joins the last vertex to the first. The ring is then filled
                // translucently and outlined on top.
                path.close()
                drawScope.drawPath(path, color = Color(0x30FFFFFF), style = Fill)
                drawScope.drawPath(path, color = Color(0xFF6B8EC4), style = Stroke(width = 1f * scale))
            }
        }
    }
}

/**
 * Builds a five-pointed star from 10 vertices 36 degrees apart, alternating between the outer and
 * inner radius. The first vertex sits at -90 degrees, and because screen y points down, sin gives
 * -1 there, so the first point is directly above the center. With size 12 the inner radius is 4.8.
 */
private fun drawStar(drawScope: DrawScope, center: Offset, size: Float, color: Color) {
    val path = Path()
    val outerRadius = size
    val innerRadius = size * 0.4f
    for (i in 0 until 10) {
        val angle = Math.toRadians((i * 36 - 90).toDouble())
        val radius = if (i % 2 == 0) outerRadius else innerRadius
        val x = center.x + (radius * cos(angle)).toFloat()
        val y = center.y + (radius * sin(angle)).toFloat()
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    drawScope.drawPath(path, color = color, style = Fill)
    // The outline width stays 1 pixel at every zoom, while the star body is scaled through size.
    drawScope.drawPath(path, color = color.copy(alpha = 0.8f), style = Stroke(width = 1f))
}
