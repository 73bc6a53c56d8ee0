package com.welribex.app.util

/**
 * A Point is stored as one ring holding a single pair.
 */
data class GeoFeature(
    val type: String,
    /** Each ring: List of Pair(lat, lng) */
    val coordinates: List<List<Pair<Double, Double>>>,
    /** Raw properties from GeoJSON */
    val properties: Map<String, String> = emptyMap()
)
