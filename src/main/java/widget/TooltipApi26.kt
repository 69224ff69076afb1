/*
 * Sets a view's platform tooltip text through a static call.
 */
package widget

import android.view.View

object TooltipApi26 {
    @JvmStatic
    fun setTooltipText(view: View, text: CharSequence?) {
        view.tooltipText = text
    }
}
