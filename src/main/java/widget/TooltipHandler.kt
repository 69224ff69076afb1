/*
 * Two companion fields are shared by all handlers: activeHandler is the one tooltip showing and
 * pendingHandler the one waiting on its hover delay. Hover posts show after the long-press timeout
 * through setPendingHandler, which first cancels any other handler's wait. Showing clears the
 * pending slot and hides the previous tooltip first, and hover exit cancels this handler's wait
 * and hides its popup.
 */
package widget

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

// The tooltip below API 26: shown by a long click, or after hovering over the anchor for a moment.
class TooltipHandler(
    @JvmField val anchor: View,
    private val text: CharSequence?,
) : View.OnLongClickListener, View.OnHoverListener {
    private val showRunnable = Runnable { show() }
    private var popup: PopupWindow? = null

    init {
        anchor.setOnLongClickListener(this)
        anchor.setOnHoverListener(this)
    }

    override fun onLongClick(v: View): Boolean {
        show()
        // Returning true consumes the long click.
        return true
    }

    override fun onHover(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // Repeated hover moves do not post again while this handler is already waiting or
            // showing, so the delay is not restarted.
            MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_MOVE -> if (popup == null && pendingHandler !== this) {
                setPendingHandler(this)
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                if (pendingHandler === this) {
                    setPendingHandler(null)
                }
                hide()
            }
        }
        // Returning false leaves the hover event unconsumed for the view's other handling.
        return false
    }

    private fun show() {
        if (pendingHandler === this) {
            pendingHandler = null
        }
        // Any other tooltip is closed first, so at most one shows at a time.
        activeHandler?.hide()
        val label = TextView(anchor.context)
        label.text = text
        val window = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.showAsDropDown(anchor)
        popup = window
        activeHandler = this
    }

    fun hide() {
        popup?.dismiss()
        popup = null
        // The shared slot is cleared only if it still points here, since another handler may have
        // taken it.
        if (activeHandler === this) {
            activeHandler = null
        }
    }

    companion object {
        @JvmField
        var activeHandler: TooltipHandler? = null

        @JvmField
        var pendingHandler: TooltipHandler? = null

        @JvmStatic
        fun setPendingHandler(handler: TooltipHandler?) {
            // The previous handler's delayed show is cancelled before it is replaced; passing null
            // only cancels.
            pendingHandler?.let { it.anchor.removeCallbacks(it.showRunnable) }
            pendingHandler = handler
            handler?.anchor?.postDelayed(handler.showRunnable, ViewConfiguration.getLongPressTimeout().toLong())
        }
    }
}
