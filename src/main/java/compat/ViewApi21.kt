/*
 * Reads a view's elevation through a static call.
 */
package compat

import android.view.View

object ViewApi21 {
    @JvmStatic
    fun getElevation(view: View): Float = view.elevation
}
