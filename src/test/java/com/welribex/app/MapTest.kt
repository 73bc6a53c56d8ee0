/*
 * Tests the GeoJSON map and map bookmarks: parsing a small FeatureCollection into features and
 * padded bounds, turning taps on the drawn map back into coordinates, bookmarks linked to
 * contacts, and the order of recent contacts. Parsing reads the JSON through an AssetManager built
 * over a temporary zip. The parsed data then feeds GeoJsonMapView, so tap results can be checked
 * against its bounds. The bookmark and recent-contact checks go through the view model and the
 * database and poll its flows.
 */
package com.welribex.app

import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import com.welribex.app.data.database.AppDatabase
import com.welribex.app.data.model.Contact
import com.welribex.app.data.model.MapBookmark
import com.welribex.app.ui.components.GeoJsonMapView
import com.welribex.app.util.GeoBounds
import com.welribex.app.util.GeoFeature
import com.welribex.app.util.GeoJsonData
import com.welribex.app.util.GeoJsonParser
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val setup = AppSetup()
    private val app = appRule()

    @get:Rule
    val rules = chain(setup, app)

    /**
     * Covers a third coordinate value, a polygon with a hole, a MultiPolygon, a Point, number,
     * boolean and null properties, empty properties and a null geometry.
     */
    private val geoJson = """{"type": "FeatureCollection", "features": [
      {"type": "Feature", "properties": {"name": "road", "lanes": 2, "oneway": true},
       "geometry": {"type": "LineString", "coordinates": [[78, 40], [81, 41, 1200]]}},
      {"type": "Feature", "properties": {"name": "park", "note": null},
       "geometry": {"type": "Polygon", "coordinates": [[[80, 40], [85, 40], [85, 42], [80, 40]],
         [[81, 40.5], [82, 40.5], [82, 41], [81, 40.5]]]}},
      {"type": "Feature", "properties": {},
       "geometry": {"type": "MultiPolygon", "coordinates": [[[[83, 43], [84, 43], [84, 44], [83, 43]]],
         [[[79, 39], [79.5, 39], [79.5, 39.5], [79, 39]]]]}},
      {"type": "Feature", "properties": {"name": "home"}, "geometry": {"type": "Point", "coordinates": [81.5, 45]}},
      {"type": "Feature", "properties": {"name": "nowhere"}, "geometry": null}
    ]}"""

    /**
     * The app has no assets and Robolectric reads them only from the resource apk: the GeoJSON goes into
     * an APK-shaped zip opened by its own AssetManager (hidden constructor and addAssetPath, by reflection).
     */
    private fun parse(): GeoJsonData {
        val zip = File(Files.createTempDirectory("assets").toFile(), "assets.apk")
        ZipOutputStream(zip.outputStream()).use {
            // The entry sits under "assets/", the way an APK stores assets, so it is opened by the
            // name "map/test.geojson".
            it.putNextEntry(ZipEntry("assets/map/test.geojson"))
            it.write(geoJson.toByteArray())
        }
        // Each call builds a fresh manager over a fresh zip, so no state carries over between
        // tests.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, zip.path)
        // Only getAssets is overridden; everything else comes from the activity.
        return GeoJsonParser.parseFromAssets(object : ContextWrapper(app.activity) {
            override fun getAssets() = assets
        }, "map/test.geojson")
    }

    /**
     * Turns GeoJSON (lng, lat) pairs into the parser's (lat, lng) pairs: ring(78.0, 40.0) gives
     * [(40.0, 78.0)].
     */
    private fun ring(vararg lngLat: Double) = lngLat.toList().chunked(2).map { (lng, lat) -> lat to lng }

    @Test
    fun parseKeepsFeaturesRingsPropertiesAndPaddedBounds() {
        val data = parse()
        // The expected features show that the altitude 1200 is dropped, that numbers and booleans
        // become strings, and that the null property is dropped. They also show that the
        // MultiPolygon's polygons flatten into one ring list, that a Point becomes a one-pair
        // ring, and that the null-geometry feature is absent.
        assertEquals(listOf(
            GeoFeature("LineString", listOf(ring(78.0, 40.0, 81.0, 41.0)),
                mapOf("name" to "road", "lanes" to "2", "oneway" to "true")),
            GeoFeature("Polygon", listOf(ring(80.0, 40.0, 85.0, 40.0, 85.0, 42.0, 80.0, 40.0),
                ring(81.0, 40.5, 82.0, 40.5, 82.0, 41.0, 81.0, 40.5)), mapOf("name" to "park")),
            GeoFeature("MultiPolygon", listOf(ring(83.0, 43.0, 84.0, 43.0, 84.0, 44.0, 83.0, 43.0),
                ring(79.0, 39.0, 79.5, 39.0, 79.5, 39.5, 79.0, 39.0))),
            GeoFeature("Point", listOf(ring(81.5, 45.0)), mapOf("name" to "home"))
        ), data.features)
        val b = data.bounds
        // The raw extent is lat 39 to 45 and lng 78 to 85. Padding each side by 0.001 gives 38.999
        // to 45.001 and 77.999 to 85.001. Rounding to six decimals hides floating-point error.
        assertEquals(listOf(38.999, 45.001, 77.999, 85.001), listOf(b.minLat, b.maxLat, b.minLng, b.maxLng).map {
            Math.round(it * 1e6) / 1e6
        })
    }

    @Test
    fun mapTapReportsLatLngUnderTheFinger() {
        val data = parse()
        var tapped: Pair<Double, Double>? = null
        app.runOnUiThread {
            // The map replaces the activity's content and fills it, so the root's size is the
            // map's size.
            app.activity.setContent {
                GeoJsonMapView(Modifier.fillMaxSize(), data, listOf(MapBookmark(latitude = 41.0, longitude = 81.0)),
                    onMapTap = { lat, lng -> tapped = lat to lng })
            }
        }
        val b: GeoBounds = data.bounds
        app.onRoot().performTouchInput { click(center) }
        // A tap at the center must map to the center of the bounds.
        app.runOnIdle { assertLatLng(b.centerLat to b.centerLng, tapped) }
        app.onRoot().performTouchInput { click(Offset(width / 4f, height / 4f)) }
        // A point a quarter of the way in from the top-left maps to a quarter span below maxLat
        // and a quarter span east of minLng: screen y grows downward while latitude grows upward.
        app.runOnIdle { assertLatLng(b.maxLat - b.latSpan / 4 to b.minLng + b.lngSpan / 4, tapped) }
    }

    private fun assertLatLng(expected: Pair<Double, Double>, actual: Pair<Double, Double>?) {
        // The tolerance is 1e-4 degrees. The !! fails the test if no tap was reported.
        assertEquals(expected.first, actual!!.first, 1e-4)
        assertEquals(expected.second, actual.second, 1e-4)
    }

    @Test
    fun bookmarksAreStoredAndLinkedToContacts() {
        app.save(Contact(name = "Aygul"), Contact(name = "Mahmut"))
        val aygul = app.contact("Aygul")
        runBlocking {
            // The linked bookmark is inserted through the DAO because it needs a contactId, which
            // the view model call below is not given.
            AppDatabase.getDatabase(app.activity).bookmarkDao()
                .insertBookmark(MapBookmark(latitude = 39.47, longitude = 75.99, label = "Kashgar", contactId = aygul.id))
        }
        app.runOnIdle { app.viewModel.addBookmark(43.8, 87.6, "Urumqi") }
        // Both bookmarks, the inserted one and the added one, must reach the flow.
        app.waitUntil(5_000) { app.viewModel.bookmarks.value.size == 2 }
        val added = app.viewModel.bookmarks.value.single { it.label == "Urumqi" }
        assertEquals(listOf(43.8, 87.6), listOf(added.latitude, added.longitude))
        assertNull(added.contactId)
        // The lookup returns the label of a bookmark linked to the contact, and null for an
        // unlinked contact or a null id.
        assertEquals("Kashgar", app.viewModel.getBookmarkedAddressForContact(aygul.id))
        assertNull(app.viewModel.getBookmarkedAddressForContact(app.contact("Mahmut").id))
        assertNull(app.viewModel.getBookmarkedAddressForContact(null))
    }

    @Test
    fun recentContactsListMostRecentlyUpdatedFirst() {
        app.save(Contact(name = "Aygul"), Contact(name = "Mahmut"))
        val aygul = app.contact("Aygul")
        // Saving with the existing id updates the contact saved first, which should make it the
        // most recently updated.
        app.runOnIdle { app.viewModel.saveContact(aygul.copy(giftGiven = "tea")) }
        var recent = emptyList<Contact>()
        app.activity.lifecycleScope.launch { app.viewModel.recentContacts.collect { recent = it } }
        // The collector runs on the main looper, which only app.activity's callers idle; idle it here
        app.waitUntil(5_000) { ShadowLooper.idleMainLooper(); recent.any { it.giftGiven == "tea" } }
        // The updated contact now leads, although it was saved first.
        assertEquals(listOf("Aygul", "Mahmut"), recent.map { it.name })
    }
}
