/*
 * Joins strings with ints: logWithInt logs message followed by value as a warning under tag, and
 * concat(1, 2, "a", "-") gives "a1-2".
 */
package text

import android.util.Log

object StringHelpers {
    @JvmStatic
    fun logWithInt(message: String, value: Int, tag: String) {
        Log.w(tag, message + value)
    }

    @JvmStatic
    fun concat(first: Int, second: Int, prefix: String, middle: String): String = prefix + first + middle + second
}
