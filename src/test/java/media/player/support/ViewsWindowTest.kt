/*
 * Tests SqlStatement's view and window helpers under Robolectric: window size reports, tagging
 * every view with a ListenerHolder, searching a view tree with a matcher, and undoing EXIF
 * mirroring and flipping on a bitmap.
 */
package media.player.support

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import player.WindowSizeReceiver
import pooling.ListenerHolder

@RunWith(RobolectricTestRunner::class)
class ViewsWindowTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun reportWindowSizeGivesTheWindowAndDensity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reports = ArrayList<List<Float>>()
        val receiver = object : WindowSizeReceiver {
            override fun onWindowSize(width: Float, height: Float, density: Float) {
                reports.add(listOf(width, height, density))
            }
        }
        val density = activity.resources.displayMetrics.density
        val bounds = activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
        // A wrapped activity is still reported, with the maximum window bounds and the display
        // density.
        SqlStatement.reportWindowSize(ContextWrapper(activity), receiver)
        // SDK_INT is forced to 29 for one call; three calls are made but only two identical
        // reports are expected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            SqlStatement.reportWindowSize(activity, receiver)
        } finally {
            // Restored in finally, so later code sees SDK 35 even if the call throws.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        SqlStatement.reportWindowSize(context, receiver)
        assertEquals(
            listOf(
                listOf(bounds.width().toFloat(), bounds.height().toFloat(), density),
                listOf(bounds.width().toFloat(), bounds.height().toFloat(), density),
            ),
            reports,
        )
    }

    @Test
    fun initViewTagsGivesEveryViewAHolder() {
        val leaf = View(context)
        val inner = FrameLayout(context).apply { addView(leaf) }
        val last = View(context)
        val root = LinearLayout(context).apply {
            addView(inner)
            addView(last)
        }
        val kept = ListenerHolder()
        // A holder already tagged on inner must be kept, not replaced.
        inner.setTag(2131362161, kept)
        SqlStatement.initViewTags(root)
        assertSame(kept, inner.getTag(2131362161))
        // Every other view, including the nested leaf, must get a holder.
        assertTrue(listOf(root, leaf, last).all { it.getTag(2131362161) is ListenerHolder })
    }

    @Test
    fun findMatchingViewSearchesTheTree() {
        val target = View(context).apply { id = 7 }
        val root = LinearLayout(context).apply {
            addView(View(context))
            addView(FrameLayout(context).apply { addView(target) })
        }
        // The target sits two levels down inside the FrameLayout, so the search must descend into
        // nested groups.
        assertTrue(SqlStatement.findMatchingView(root) { it.id == 7 })
        assertFalse(SqlStatement.findMatchingView(root) { it.id == 8 })
        // A null root matches nothing, even with a matcher that always returns true.
        assertFalse(SqlStatement.findMatchingView(null) { true })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun applyExifOrientationUndoesMirroring() {
        // A factory, so each case gets a fresh bitmap with red and green on the top row and blue
        // and white below.
        val source = {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply {
                setPixel(0, 0, Color.RED)
                setPixel(1, 0, Color.GREEN)
                setPixel(0, 1, Color.BLUE)
                setPixel(1, 1, Color.WHITE)
            }
        }
        // Orientation 2 mirrors horizontally, so the top row becomes green, then red.
        val mirrored = SqlStatement.applyExifOrientation(source(), 2)!!
        assertEquals(listOf(Color.GREEN, Color.RED), listOf(mirrored.getPixel(0, 0), mirrored.getPixel(1, 0)))
        // Orientation 4 flips vertically, so the left column becomes blue above red.
        val flipped = SqlStatement.applyExifOrientation(source(), 4)!!
        assertEquals(listOf(Color.BLUE, Color.RED), listOf(flipped.getPixel(0, 0), flipped.getPixel(0, 1)))
        val rotated = source()
        // For orientation 6 the same bitmap instance comes back.
        assertSame(rotated, SqlStatement.applyExifOrientation(rotated, 6))
        val unknown = source()
        assertSame(unknown, SqlStatement.applyExifOrientation(unknown, 9))
        // Only the unknown value 9 is logged, under the ImageUtils tag.
        assertEquals(listOf("Unknown EXIF orientation: 9"), ShadowLog.getLogsForTag("ImageUtils").map { it.msg })
    }
}
