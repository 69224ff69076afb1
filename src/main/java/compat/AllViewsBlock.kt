/*
 * Walks a view tree depth first for ViewSequenceIterator, handing it one view for each resume call
 * and keeping the views still to visit on an explicit stack.
 */
package compat

import android.view.View
import android.view.ViewGroup
import iteration.ViewSequenceIterator

class AllViewsBlock(view: View, iterator: ViewSequenceIterator) {
    @JvmField
    var scope: ViewSequenceIterator = iterator
    private val pending = ArrayDeque(listOf(view))

    // Yields the next view into the scope, depth first; yields nothing once every view was visited.
    fun resume() {
        val view = pending.removeFirstOrNull() ?: return
        if (view is ViewGroup) {
            // Children are pushed onto the front in reverse, so the first child comes out next;
            // children A and B are visited as A, then B, then A's own children before B.
            for (i in view.childCount - 1 downTo 0) {
                pending.addFirst(view.getChildAt(i))
            }
        }
        scope.yield(view)
    }
}
