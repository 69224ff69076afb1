/*
 * Tests SqlStatement's view helpers under Robolectric: setting and clearing tooltips on the
 * platform path and on the path taken before API 26, loading a drawable resource, and copying the
 * summed elevation of a view's ancestors into a ShapeDrawable. It also checks which corner
 * treatment each type number gives. The pre-26 tooltip test changes Build.VERSION.SDK_INT for the
 * whole process, so it sets the value back in a finally block.
 */
package media.player.support

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import shape.CutTreatment
import shape.RoundedTreatment
import shape.ShapeDrawable
import widget.TooltipHandler

@RunWith(RobolectricTestRunner::class)
class WidgetsShapesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun setTooltipUsesThePlatformTooltip() {
        val view = View(context)
        // On the runner's default SDK the text goes to View.tooltipText, and null clears it.
        SqlStatement.setTooltip(view, "Play")
        assertEquals("Play", view.tooltipText)
        SqlStatement.setTooltip(view, null)
        assertNull(view.tooltipText)
    }

    @Test
    fun setTooltipBeforeApi26ShowsAndHidesItsOwn() {
        // A set-up activity gives the view a window, which the application context used elsewhere
        // does not.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        // Forcing SDK_INT to 25 makes setTooltip take the path for releases before API 26. The
        // finally block sets the value again even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            SqlStatement.setTooltip(view, "Play")
            // The long click is handled and makes the tooltip shown for this view the active one.
            assertTrue(view.performLongClick())
            assertSame(view, TooltipHandler.activeHandler!!.anchor)
            // Clearing the text hides the active tooltip and turns long-clicking off.
            SqlStatement.setTooltip(view, null)
            assertNull(TooltipHandler.activeHandler)
            assertFalse(view.isLongClickable)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun getDrawableLoadsAResource() {
        assertNotNull(SqlStatement.getDrawable(context, android.R.drawable.ic_media_play))
    }

    @Test
    fun applyParentOffsetSumsTheAncestorsElevation() {
        val button = Button(context)
        // Ancestor elevations are 2 and 3, so the expected parent elevation is 2 + 3 = 5.
        LinearLayout(context).apply {
            elevation = 2.0f
            addView(FrameLayout(context).apply {
                elevation = 3.0f
                addView(button)
            })
        }
        // Counts invalidations so the test can tell when applyParentOffset changed the drawable.
        var updates = 0
        val callback = object : Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) {
                updates++
            }

            override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {}

            override fun unscheduleDrawable(who: Drawable, what: Runnable) {}
        }
        val drawable = ShapeDrawable().apply { this.callback = callback }
        // With no elevation overlay, and then with a disabled one, the parent elevation stays 0
        // and nothing is invalidated.
        SqlStatement.applyParentOffset(button, drawable)
        drawable.state.elevationOverlay = ShapeDrawable.ElevationOverlay(false)
        SqlStatement.applyParentOffset(button, drawable)
        assertEquals(0, updates)
        assertEquals(0.0f, drawable.state.parentElevation)
        drawable.state.elevationOverlay = ShapeDrawable.ElevationOverlay(true)
        // The first call with an enabled overlay stores 5 and invalidates once; the second call
        // finds the same value, so the count stays at 1.
        SqlStatement.applyParentOffset(button, drawable)
        SqlStatement.applyParentOffset(button, drawable)
        assertEquals(5.0f, drawable.state.parentElevation)
        assertEquals(1, updates)
    }

    @Test
    fun createCornerTreatmentByType() {
        // Type 1 gives a cut corner, while 0 and any other number, such as 2, give a rounded
        // corner.
        assertTrue(SqlStatement.createCornerTreatment(0) is RoundedTreatment)
        assertTrue(SqlStatement.createCornerTreatment(1) is CutTreatment)
        assertTrue(SqlStatement.createCornerTreatment(2) is RoundedTreatment)
    }
}
