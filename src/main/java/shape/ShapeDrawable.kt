/*
 * A platform ShapeDrawable that carries its own state object; its paint shadow is sized from the
 * parent elevation stored there.
 */
package shape

class ShapeDrawable : android.graphics.drawable.ShapeDrawable() {
    @JvmField
    val state = State()

    // Sizes the drawn shadow by the summed elevation of the parents.
    fun updateElevation() {
        // The blur radius equals the elevation and the downward offset is half of it; an elevation
        // of 8 gives radius 8 and offset 4.
        paint.setShadowLayer(state.parentElevation, 0.0f, state.parentElevation / 2.0f, 0x44000000)
        invalidateSelf()
    }

    class State {
        @JvmField
        var elevationOverlay: ElevationOverlay? = null

        @JvmField
        var parentElevation: Float = 0.0f
    }

    class ElevationOverlay(@JvmField val enabled: Boolean)
}
