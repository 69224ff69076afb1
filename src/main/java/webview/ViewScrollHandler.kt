/*
 * Each message lists the view first and then that call's arguments; numbers are accepted as any
 * Number and narrowed to Int. The reply is a one-element list holding the call's result, or
 * SqlStatement's exception details if the call throws.
 */
package webview

import android.view.View
import android.view.WindowInsets
import channel.MessageChannel
import media.player.support.SqlStatement

// Serves the View channels; index follows the order in which setUpViewScrollApi makes them.
class ViewScrollHandler(
    registrar: ApiRegistrar,
    private val index: Int,
) : MessageChannel.Handler {
    override fun onMessage(message: Any?): Any? {
        val arguments = message as List<*>
        val view = arguments[0] as View
        return try {
            val result = when (index) {
                0 -> view.scrollTo((arguments[1] as Number).toInt(), (arguments[2] as Number).toInt())
                1 -> view.scrollBy((arguments[1] as Number).toInt(), (arguments[2] as Number).toInt())
                // The scroll position goes out as Longs, matching how DefaultCodec encodes
                // integers.
                2 -> listOf(view.scrollX.toLong(), view.scrollY.toLong())
                3 -> view.setVerticalScrollBarEnabled(arguments[1] as Boolean)
                4 -> view.setHorizontalScrollBarEnabled(arguments[1] as Boolean)
                5 -> view.setOverScrollMode((arguments[1] as Number).toInt())
                else -> view.setOnApplyWindowInsetsListener { _, _ -> WindowInsets.Builder().build() }
            }
            // The setters return Unit, which becomes null, so each void call replies with a list
            // holding only null.
            listOf(result.takeUnless { it == Unit })
        } catch (error: Throwable) {
            SqlStatement.getExceptionDetails(error)
        }
    }
}
