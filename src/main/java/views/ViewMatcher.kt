/*
 * Defines a one-method functional interface that tests an Android View, so a Kotlin lambda can
 * stand in for it.
 */
package views

import android.view.View

fun interface ViewMatcher {
    fun matches(view: View): Boolean
}
