package collections

object ListUtils {
    @JvmStatic
    fun lastIndex(list: List<*>): Int = list.size - 1
}
