/*
 * Iterates the views produced by an AllViewsBlock: hasNext asks the block to resume only when no
 * view is buffered, and next hands out that one view, then clears it.
 */
package iteration

import android.view.View
import compat.AllViewsBlock

class ViewSequenceIterator : Iterator<View> {
    @JvmField
    var nextStep: AllViewsBlock? = null
    private var nextView: View? = null

    fun yield(view: View) {
        nextView = view
    }

    override fun hasNext(): Boolean {
        if (nextView == null) {
            // With no nextStep set, nothing is ever buffered and iteration ends at once.
            nextStep?.resume()
        }
        return nextView != null
    }

    override fun next(): View {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val view = nextView!!
        nextView = null
        return view
    }
}
