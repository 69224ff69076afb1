/*
 * One shared instance loads drawables by resource id, styled with the context's theme.
 */
package widget

import android.content.Context
import android.graphics.drawable.Drawable

class DrawableManager private constructor() {
    fun getDrawable(context: Context, id: Int): Drawable? = context.resources.getDrawable(id, context.theme)

    companion object {
        private val manager = DrawableManager()

        @JvmStatic
        fun get(): DrawableManager = manager
    }
}
