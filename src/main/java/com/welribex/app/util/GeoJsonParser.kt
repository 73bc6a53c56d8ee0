/*
 * Reads a GeoJSON FeatureCollection from the app's assets into a list of GeoFeature and one
 * bounding box around every coordinate read. Each feature's geometry is walked according to its
 * type. Each [lng, lat] position is flipped into a Pair(lat, lng) and added to a ring, while
 * updateBounds folds the point into four running extremes shared across all features. Properties
 * become a string map. After the loop the extremes are padded and returned with the features as
 * GeoJsonData.
 */
package com.welribex.app.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.IOException
import java.io.InputStreamReader

object GeoJsonParser {

    @Throws(IOException::class)
    fun parseFromAssets(context: Context, fileName: String): GeoJsonData {
        // Throws IOException when the asset cannot be opened; the reader's use block closes the
        // stream once Gson has parsed the whole object.
        val inputStream = context.assets.open(fileName)
        val reader = InputStreamReader(inputStream)
        val json = reader.use { Gson().fromJson(it, JsonObject::class.java) }

        val features = mutableListOf<GeoFeature>()
        // The extremes start inverted so that the first point sets both ends of each range. If no
        // point is read, they keep these start values, and the returned bounds have each min above
        // its max.
        var minLat = Double.MAX_VALUE
        var maxLat = -Double.MAX_VALUE
        var minLng = Double.MAX_VALUE
        var maxLng = -Double.MAX_VALUE

        // A missing features array yields an empty feature list.
        val featuresArray = json.getAsJsonArray("features") ?: JsonArray()

        for (i in 0 until featuresArray.size()) {
            val feature = featuresArray[i].asJsonObject
            // A feature whose geometry is missing or JSON null, or whose geometry has no type, is
            // dropped rather than stored empty.
            val geometry = feature.get("geometry")?.takeUnless { it.isJsonNull }?.asJsonObject ?: continue
            val type = geometry.get("type")?.asString ?: continue

            // Extract properties
            val propertiesObj = feature.getAsJsonObject("properties")
            val properties = mutableMapOf<String, String>()
            propertiesObj?.entrySet()?.forEach { (key, value) ->
                if (!value.isJsonNull) {
                    // Numbers and booleans are stored in their text form; a nested object or array
                    // value makes Gson throw.
                    properties[key] = value.asString
                }
            }

            val coordsList = mutableListOf<List<Pair<Double, Double>>>()

            // A type not matched below still produces a GeoFeature, with an empty coordinate list,
            // and adds nothing to the bounds.
            when (type) {
                "LineString" -> {
                    val coords = geometry.getAsJsonArray("coordinates")
                    val ring = mutableListOf<Pair<Double, Double>>()
                    for (j in 0 until coords.size()) {
                        val coord = coords[j].asJsonArray
                        // GeoJSON positions are [lng, lat], so [116.4, 39.9] is stored as
                        // Pair(39.9, 116.4); any third altitude value is ignored.
                        val lng = coord[0].asDouble
                        val lat = coord[1].asDouble
                        // updateBounds passes this one point as both min and max, so each lambda
                        // line only widens an extreme. For example, minLat 40.0 followed by a
                        // point at 39.5 gives 39.5.
                        updateBounds(lat, lng) { minLt, maxLt, minLg, maxLg ->
                            minLat = minOf(minLat, minLt)
                            maxLat = maxOf(maxLat, maxLt)
                            minLng = minOf(minLng, minLg)
                            maxLng = maxOf(maxLng, maxLg)
                        }
                        ring.add(lat to lng)
                    }
                    coordsList.add(ring)
                }

                "Polygon" -> {
                    // The outer ring and each hole become separate lists, with nothing marking
                    // which one is a hole.
                    val rings = geometry.getAsJsonArray("coordinates")
                    for (r in 0 until rings.size()) {
                        val ringArray = rings[r].asJsonArray
                        val ring = mutableListOf<Pair<Double, Double>>()
                        for (p in 0 until ringArray.size()) {
                            val coord = ringArray[p].asJsonArray
                            val lng = coord[0].asDouble
                            val lat = coord[1].asDouble
                            updateBounds(lat, lng) { minLt, maxLt, minLg, maxLg ->
                                minLat = minOf(minLat, minLt)
                                maxLat = maxOf(maxLat, maxLt)
                                minLng = minOf(minLng, minLg)
                                maxLng = maxOf(maxLng, maxLg)
                            }
                            ring.add(lat to lng)
                        }
                        coordsList.add(ring)
                    }
                }

                "MultiLineString" -> {
                    val lines = geometry.getAsJsonArray("coordinates")
                    for (l in 0 until lines.size()) {
                        val lineArray = lines[l].asJsonArray
                        val ring = mutableListOf<Pair<Double, Double>>()
                        for (j in 0 until lineArray.size()) {
                            val coord = lineArray[j].asJsonArray
                            val lng = coord[0].asDouble
                            val lat = coord[1].asDouble
                            updateBounds(lat, lng) { minLt, maxLt, minLg, maxLg ->
                                minLat = minOf(minLat, minLt)
                                maxLat = maxOf(maxLat, maxLt)
                                minLng = minOf(minLng, minLg)
                                maxLng = maxOf(maxLng, maxLg)
                            }
                            ring.add(lat to lng)
                        }
                        coordsList.add(ring)
                    }
                }

                "MultiPolygon" -> {
                    val polygons = geometry.getAsJsonArray("coordinates")
                    for (pi in 0 until polygons.size()) {
                        val polygon = polygons[pi].asJsonArray
                        // The rings of all polygons are flattened into one list, so the grouping
                        // into polygons is not kept.
                        for (r in 0 until polygon.size()) {
                            val ringArray = polygon[r].asJsonArray
                            val ring = mutableListOf<Pair<Double, Double>>()
                            for (p in 0 until ringArray.size()) {
                                val coord = ringArray[p].asJsonArray
                                val lng = coord[0].asDouble
                                val lat = coord[1].asDouble
                                updateBounds(lat, lng) { minLt, maxLt, minLg, maxLg ->
                                    minLat = minOf(minLat, minLt)
                                    maxLat = maxOf(maxLat, maxLt)
                                    minLng = minOf(minLng, minLg)
                                    maxLng = maxOf(maxLng, maxLg)
                                }
                                ring.add(lat to lng)
                            }
                            coordsList.add(ring)
                        }
                    }
                }

                "Point" -> {
                    val coords = geometry.getAsJsonArray("coordinates")
                    val lng = coords[0].asDouble
                    val lat = coords[1].asDouble
                    updateBounds(lat, lng) { minLt, maxLt, minLg, maxLg ->
                        minLat = minOf(minLat, minLt)
                        maxLat = maxOf(maxLat, maxLt)
                        minLng = minOf(minLng, minLg)
                        maxLng = maxOf(maxLng, maxLg)
                    }
                    // A point is stored as a one-element ring, keeping the same list-of-rings
                    // shape as the other types.
                    coordsList.add(listOf(lat to lng))
                }
            }

            features.add(GeoFeature(type = type, coordinates = coordsList, properties = properties))
        }

        // Pad bounds by 0.001 degrees on every side
        val padding = 0.001
        // With a single point at (39.9, 116.4), the result spans 39.899 to 39.901 in latitude and
        // 116.399 to 116.401 in longitude, giving spans of 0.002 rather than 0.
        return GeoJsonData(
            features = features,
            bounds = GeoBounds(
                minLat = minLat - padding,
                maxLat = maxLat + padding,
                minLng = minLng - padding,
                maxLng = maxLng + padding
            )
        )
    }

    /**
     * Feeds one point to the caller's lambda as all four extremes; because the function is inline,
     * the lambda body runs in place and writes the caller's local bounds directly.
     */
    private inline fun updateBounds(
        lat: Double,
        lng: Double,
        update: (minLt: Double, maxLt: Double, minLg: Double, maxLg: Double) -> Unit
    ) {
        update(lat, lat, lng, lng)
    }
}
