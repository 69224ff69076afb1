/*
 * Receives window width, height and display density from reportWindowSize.
 */
package player

import views.SizeListener

interface WindowSizeReceiver : SizeListener {
    fun onWindowSize(width: Float, height: Float, density: Float)
}
