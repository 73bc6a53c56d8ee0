/*
 * Bundles the parsed map features with one bounding box that covers them.
 */
package com.welribex.app.util

data class GeoJsonData(
    val features: List<GeoFeature>,
    val bounds: GeoBounds
)
