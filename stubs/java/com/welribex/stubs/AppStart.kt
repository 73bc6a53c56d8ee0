// The app's start on this host: MainActivity under Robolectric, its servers replaced by StubServer.
// Run with: mvn -B test -Dtest=AppStart  (writes target/home.png)
package com.welribex.stubs

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welribex.app.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class AppStart {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() {
        val base = File(System.getProperty("basedir") ?: System.getProperty("user.dir"))
        StubServer(File(base, "stubs/site")).start().use { server ->
            val app = ApplicationProvider.getApplicationContext<Application>()
            app.getSharedPreferences("release_update", Context.MODE_PRIVATE).edit()
                .putString("release_base_url", server.baseUrl + "/welribex")
                .putString("visit_base_url", server.baseUrl)
                .commit()

            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                composeRule.waitForIdle()
                composeRule.waitUntil(20_000) { server.visits.isNotEmpty() }
                composeRule.waitUntil(20_000) { composeRule.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
                composeRule.waitUntil(20_000) { bannerShown() }
                composeRule.waitForIdle()

                val out = File(base, "target/home.png")
                out.parentFile.mkdirs()
                out.outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${out.absolutePath}")

                println("Home visible texts:")
                val nodes = composeRule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
                    .fetchSemanticsNodes()
                for (node in nodes) {
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  text: $it") }
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  description: $it") }
                }
                println("Visit POSTs received: ${server.visits.size}")
            }
        }
    }

    // Window root views in the order they were added: the activity first, then dialogs.
    private fun roots(): List<Pair<View, WindowManager.LayoutParams>> {
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        val views = ReflectionHelpers.getField<List<View>>(global, "mViews").toList()
        val params = ReflectionHelpers.getField<List<WindowManager.LayoutParams>>(global, "mParams").toList()
        return views.zip(params)
    }

    private fun draw(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    // The banner image (coral #E8618C) is on screen once some of its pixels are.
    private fun bannerShown(): Boolean {
        val bitmap = draw(roots().first().first)
        val near = { a: Int, b: Int -> kotlin.math.abs(a - b) < 16 }
        for (y in 0 until bitmap.height step 4) for (x in 0 until bitmap.width step 4) {
            val p = bitmap.getPixel(x, y)
            if (near(Color.red(p), 0xE8) && near(Color.green(p), 0x61) && near(Color.blue(p), 0x8C)) return true
        }
        return false
    }

    // The activity's window, then each dialog window at its gravity, dimmed behind if it asks to be.
    private fun screenshot(): Bitmap {
        val all = roots()
        val screen = all.first().first
        val result = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        screen.draw(canvas)
        for ((view, lp) in all.drop(1)) {
            if (view.width == 0 || view.height == 0 || !view.isShown) continue
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val at = Rect()
            Gravity.apply(lp.gravity, view.width, view.height, Rect(0, 0, result.width, result.height), lp.x, lp.y, at)
            canvas.drawBitmap(draw(view), at.left.toFloat(), at.top.toFloat(), null)
        }
        return result
    }
}
