/*
 * Holds a latitude/longitude box and derives its center point and its height and width in degrees
 * each time they are read.
 */
package com.welribex.app.util

data class GeoBounds(
    val minLat: Double,
    val maxLat: Double,
    val minLng: Double,
    val maxLng: Double
) {
    val centerLat: Double get() = (minLat + maxLat) / 2
    val centerLng: Double get() = (minLng + maxLng) / 2
    val latSpan: Double get() = maxLat - minLat
    val lngSpan: Double get() = maxLng - minLng
}
