/*
 * Gives an activity's current window insets, read from WindowManager's current window metrics,
 * through one shared instance whose constructor is private.
 */
package insets

import android.app.Activity
import android.view.WindowManager
import compat.WindowInsetsWrapper

class ContextInsetsHelper private constructor() {
    fun currentWindowInsets(activity: Activity): WindowInsetsWrapper =
        WindowInsetsWrapper(activity.getSystemService(WindowManager::class.java)!!.currentWindowMetrics.windowInsets)

    companion object {
        @JvmField
        val INSTANCE = ContextInsetsHelper()
    }
}
