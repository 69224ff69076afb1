/*
 * A per-view listener list that initViewTags stores as a view tag.
 */
package pooling

class ListenerHolder {
    @JvmField
    val listeners: MutableList<Any?> = ArrayList()
}
